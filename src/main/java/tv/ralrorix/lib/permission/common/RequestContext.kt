package tv.ralrorix.lib.permission.common

import android.content.Context

/**
 * 请求权限时使用的上下文。
 */
interface RequestContext {

    /**
     * 获取 Context 对象
     * @return Context
     */
    fun getContext(): Context

    /**
     * 结束当前请求上下文
     */
    fun finish()
}
