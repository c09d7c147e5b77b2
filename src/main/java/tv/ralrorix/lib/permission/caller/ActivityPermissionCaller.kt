/*
 * Requests permissions by passing them, with the responder, to PermissionRequestActivity.
 */
package tv.ralrorix.lib.permission.caller

import android.content.Context

/**
 * activity权限调用器
 */
class ActivityPermissionCaller : PermissionCaller {
    override fun requestPermission(ctx: Context, responder: PermissionResponder, vararg permision: String) {
        // The vararg is spread again so each permission is forwarded unchanged.
        PermissionRequestActivity.startRequest(ctx, responder, *permision)
    }
}
