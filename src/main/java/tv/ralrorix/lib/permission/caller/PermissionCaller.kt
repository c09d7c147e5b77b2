package tv.ralrorix.lib.permission.caller

import android.content.Context

/**
 * 权限请求器
 */
interface PermissionCaller {
    /**
     * 申请权限
     * @param ctx 上下文
     * @param responder 权限结果回调
     * @param permision 申请的权限
     */
    fun requestPermission(ctx: Context, responder: PermissionResponder, vararg permision: String)
}
