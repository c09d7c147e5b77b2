package tv.ralrorix.assistant.utils

import android.content.Context

object VersionUtil {

    /**
     * The app's versionName from its package info; "" without a context or a version.
     */
    @JvmStatic
    fun getVersionName(context: Context?): String {
        if (context == null) return ""
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
