package com.ralrorix.stream.util

import java.io.FileOutputStream
import java.io.IOException

object FileUtil {
    /**
     * Writes the first len bytes of data over the file at path (a sysfs node takes one value).
     * False when the file can't be written.
     */
    fun writeFile(path: String, data: ByteArray, len: Int): Boolean {
        return try {
            FileOutputStream(path).use { it.write(data, 0, len) }
            true
        } catch (e: IOException) {
            false
        }
    }
}
