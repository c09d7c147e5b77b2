/*
 * Tests external-storage write access by creating and then removing a marker file in the root of
 * primary external storage. An unmounted state counts as granted, a missing or non-writable root
 * counts as denied, and any exception gives false.
 */
package tv.ralrorix.lib.permission.checker.strict

import android.content.Context
import android.os.Environment

import java.io.File

class WriteExternalStorageCheck(ctx: Context) : BaseCheck(ctx) {
    override fun check(): Boolean {
        return try {
            // 外部存储未挂载时直接视为已授权
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                return true
            }
            val dir = Environment.getExternalStorageDirectory()
            // A root that fails these checks returns false without any attempt to create a file.
            if (!dir.exists() || !dir.canWrite()) {
                return false
            }

            val file = File(dir, "permission_check.txt")
            if (file.exists()) {
                // An existing file from an earlier run is deleted instead of created.
                // Either success counts as granted.
                return file.delete()
            } else {
                // createNewFile returns false if the file already exists by now, and that counts
                // as not granted; the file is removed only when this call created it.
                val created = file.createNewFile()
                if (created) {
                    file.delete()
                }
                return created
            }
        } catch (e: Exception) {
            false
        }
    }
}
