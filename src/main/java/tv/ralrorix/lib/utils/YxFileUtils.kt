package tv.ralrorix.lib.utils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.text.DecimalFormat

object YxFileUtils {

    /**
     * 复制整个文件夹内容
     *
     * @param srcPath String 原文件路径
     * @param dstPath String 复制后路径
     */
    fun copyFolder(srcPath: String, dstPath: String) {
        try {
            File(dstPath).mkdirs() //如果文件夹不存在 则建立新文件夹
            val srcDir = File(srcPath)
            val file = srcDir.list()
            var temp: File? = null
            // list() returns null when srcPath is not a readable directory. The !! then throws,
            // the catch below handles it, and nothing is copied beyond the mkdirs call.
            for (i in file!!.indices) {
                temp = if (srcPath.endsWith(File.separator)) {
                    File(srcPath + file[i])
                } else {
                    File(srcPath + File.separator + file[i])
                }
                if (temp.isFile) {
                    FileInputStream(temp).use { input ->
                    // An existing file of the same name in dstPath is overwritten.
                    FileOutputStream(dstPath + "/" + temp.name.toString()).use { output ->
                    val buffer = ByteArray(1024 * 5)
                    var len = input.read(buffer)
                    while (len != -1) {
                        output.write(buffer, 0, len)
                        len = input.read(buffer)
                    }
                    output.flush()
                    }
                    }
                }
                if (temp.isDirectory) { //如果是子文件夹
                    copyFolder("$srcPath/${file[i]}", "$dstPath/${file[i]}")
                }
            }
        } catch (e: java.lang.Exception) {
            // Any failure ends the whole copy quietly. Files already copied stay in place.
            e.printStackTrace()
        }
    }

    /**
     * Returns only the first line of the file, or an empty string when the file cannot be opened.
     */
    fun readFile(sys_path: String): String {
        val reader: BufferedReader
        try {
            reader = BufferedReader(FileReader(sys_path))
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
        var line: String = ""
        try {
            line = reader.readLine() ?: ""
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return line
    }

    fun isFileExists(file: File?): Boolean {
        return file != null && file.exists()
    }

    /**
     * Create a file if it doesn't exist, otherwise do nothing.
     *
     * @param file The file.
     * @return `true`: exists or creates successfully<br></br>`false`: otherwise
     */
    fun createOrExistsFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        if (file.exists()) {
            // If a directory already exists at this path, the result is false rather than true.
            return file.isFile
        }
        // Parent directories are created first. A bare relative name has a null parentFile, so it
        // is never created here.
        return if (!createOrExistsDir(file.parentFile)) {
            false
        } else try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Create a directory if it doesn't exist, otherwise do nothing.
     *
     * @param file The file.
     * @return `true`: exists or creates successfully<br></br>`false`: otherwise
     */
    fun createOrExistsDir(file: File?): Boolean {
        // mkdirs also creates any missing parent directories.
        return file != null && if (file.exists()) file.isDirectory else file.mkdirs()
    }

    /**
     * Create a directory if it doesn't exist, otherwise do nothing.
     *
     * @param dirPath The path of directory.
     * @return `true`: exists or creates successfully<br></br>`false`: otherwise
     */
    fun createOrExistsDir(dirPath: String): Boolean {
        return createOrExistsDir(getFileByPath(dirPath))
    }

    /**
     * Return the file by path.
     *
     * @param filePath The path of file.
     * @return the file, or null if the path is blank
     */
    fun getFileByPath(filePath: String): File? {
        // A null, empty or whitespace-only path gives null, so the directory overload returns
        // false for it.
        return if (isSpace(filePath)) null else File(filePath)
    }

    /**
     * Return whether string is null or white space.
     *
     * @param s The string.
     * @return `true`: yes<br></br>`false`: no
     */
    fun isSpace(s: String?): Boolean {
        if (s == null) return true
        var i = 0
        val len = s.length
        while (i < len) {
            if (!Character.isWhitespace(s[i])) {
                return false
            }
            ++i
        }
        return true
    }

    /**
     * Uses binary units: 1048576 is 1024², 1073741824 is 1024³. For example 1536 gives "1.50KB"
     * and 1500000 gives "1.43MB".
     */
    fun formatFileSize(fileS: Long): String {
        val df = DecimalFormat("#.00")
        var fileSizeString = ""
        // "#.00" would render zero as ".00", so zero is handled before formatting.
        if (fileS == 0L) return "0B"

        fileSizeString = if (fileS < 1024) {
            df.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            df.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            df.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            df.format(fileS.toDouble() / 1073741824) + "GB"
        }
        return fileSizeString;
    }
}
