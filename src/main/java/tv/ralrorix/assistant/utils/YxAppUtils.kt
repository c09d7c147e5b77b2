/*
 * Starts the system's package installer on an apk file; a null context or path does nothing.
 */
package tv.ralrorix.assistant.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object YxAppUtils {

    /**
     * Hands the downloaded apk at path to the system's package installer.
     */
    @JvmStatic
    fun installAppSilent(context: Context?, path: String?) {
        if (context == null || path == null) return
        val intent = Intent(Intent.ACTION_VIEW)
        // The apk MIME type makes the installer handle the file.
        intent.setDataAndType(Uri.fromFile(File(path)), "application/vnd.android.package-archive")
        // NEW_TASK lets a context that is not an Activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
