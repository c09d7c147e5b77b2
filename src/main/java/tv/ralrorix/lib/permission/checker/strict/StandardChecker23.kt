/*
 * Checks a runtime permission first by its grant, then by its app-op mode, so a granted permission
 * still fails when its op is not allowed.
 */
package tv.ralrorix.lib.permission.checker.strict

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.AppOpsManagerCompat
import android.support.v4.content.ContextCompat
import tv.ralrorix.lib.permission.common.Util

class StandardChecker23 : PermissionChecker {

    override fun isPermissionGranted(ctx: Context, permission: String): Boolean {
        // Runtime permissions start at API 23, so older devices treat every permission as granted.
        if (Build.VERSION.SDK_INT < 23) {
            return true
        }

        var granted = if (Util.isPermissionTargetVersion(ctx)) {
            ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
        } else {
            android.support.v4.content.PermissionChecker.checkSelfPermission(ctx, permission) ==
                android.support.v4.content.PermissionChecker.PERMISSION_GRANTED
        }

        if (granted) {
            val op = AppOpsManagerCompat.permissionToOp(permission)
            // When no app op maps to the permission, the grant alone decides.
            if (op.isNullOrEmpty()) {
                return true
            }
            // Any mode other than MODE_ALLOWED, such as ignored, makes the result false.
            val result = AppOpsManagerCompat.noteProxyOp(ctx, op!!, ctx.packageName)
            granted = result == AppOpsManagerCompat.MODE_ALLOWED
        }

        return granted
    }
}
