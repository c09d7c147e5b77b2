package tv.ralrorix.lib.utils

import android.content.Context
import android.os.Environment

object StorageUtils {
    fun getSdPath(): String = Environment.getExternalStorageDirectory().path

    /**
     * Root paths of the mounted storage volumes (internal storage, SD cards, USB disks).
     */
    fun getStorageData(context: Context): List<String>? =
            context.getExternalFilesDirs(null).filterNotNull()
                    .filter { Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED }
                    .map { it.path.substringBefore("/Android/data/") }
}
