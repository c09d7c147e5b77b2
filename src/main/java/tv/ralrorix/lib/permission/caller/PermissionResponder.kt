package tv.ralrorix.lib.permission.caller

import tv.ralrorix.lib.permission.common.RequestContext

/**
 * 权限反馈器
 */
interface PermissionResponder {
    /**
     * 权限内容
     * @param sender 发送方
     * @param permissions 权限结果
     */
    fun onPermissionResult(sender: RequestContext, permissions: Array<out String>?)
}
