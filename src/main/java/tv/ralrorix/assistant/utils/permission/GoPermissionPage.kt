package tv.ralrorix.assistant.utils.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object GoPermissionPage {

    /**
     * The request code LoginActivity waits for to ask for the permissions again.
     */
    private const val CODE_SETTING = 10

    /**
     * Opens the system's settings page of this app, where the user can grant its permissions.
     */
    @JvmStatic
    fun gotoPermission(act: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", act.packageName, null))
        act.startActivityForResult(intent, CODE_SETTING)
    }
}
