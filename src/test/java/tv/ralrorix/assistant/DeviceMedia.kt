package tv.ralrorix.assistant

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The phone's media store, a part of the device that Robolectric lacks: the provider of the
 * authority "media", whose images and videos are the files in external storage's Pictures and
 * Movies folders (ids by name order). The gallery's answer to a pick is the content uri of a file.
 */
class DeviceMedia : ContentProvider() {

    companion object {
        fun install() {
            Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
        }

        private fun isVideo(name: String) = name.endsWith(".mp4")

        private fun folder(video: Boolean): File = Environment.getExternalStoragePublicDirectory(
            if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES).also { it.mkdirs() }

        private fun files(video: Boolean) = folder(video).listFiles()!!.sortedBy { it.name }

        /** Puts a copy of a file on the phone, as a photo or (.mp4) a video. */
        fun put(file: File): File = file.copyTo(File(folder(isVideo(file.name)), file.name), true)

        /** The content uri of the phone's file named name. */
        fun uriOf(name: String): Uri {
            val video = isVideo(name)
            val base = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            return ContentUris.withAppendedId(base, files(video).indexOfFirst { it.name == name } + 1L)
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        val id = uri.lastPathSegment!!.toLongOrNull()
        for ((index, file) in files(uri.pathSegments.contains("video")).withIndex()) {
            if (id != null && id != index + 1L) continue
            cursor.addRow(columns.map {
                when (it) {
                    MediaStore.MediaColumns._ID -> index + 1L
                    MediaStore.MediaColumns.DATA -> file.absolutePath
                    MediaStore.MediaColumns.DATE_ADDED -> file.lastModified() / 1000
                    MediaStore.MediaColumns.SIZE -> file.length()
                    MediaStore.MediaColumns.MIME_TYPE -> if (isVideo(file.name)) "video/mp4" else "image/" + file.extension
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
