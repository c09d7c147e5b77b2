/*
 * Entry points that wrap an Activity, a plain Context, or either kind of Fragment in a matching
 * request context and pass it to a new Request. The vararg overloads also set the permissions to
 * ask for.
 */
package tv.ralrorix.lib.permission

import android.app.Activity
import android.app.Fragment
import android.content.Context
import kotlin.jvm.JvmStatic
import tv.ralrorix.lib.permission.context.ActivityContext
import tv.ralrorix.lib.permission.context.AppContext
import tv.ralrorix.lib.permission.context.FragmentContext
import tv.ralrorix.lib.permission.context.SupportFragmentContext
import tv.ralrorix.lib.permission.request.Request

/**
 * 权限请求类
 */
object YxPermission {

    /**
     * A Context that is not an Activity, such as an application context, is wrapped in AppContext
     * instead.
     */
    @JvmStatic fun with(ctx: Context): Request = Request(
            if (ctx is Activity) ActivityContext(ctx)
            else AppContext(ctx)
    )


    /**
     * Framework and support-library fragments get separate context wrappers.
     */
    @JvmStatic fun with(fragment: android.app.Fragment): Request = Request(FragmentContext(fragment))
    @JvmStatic fun with(fragment: android.support.v4.app.Fragment): Request = Request(SupportFragmentContext(fragment))

    /**
     * Builds the request through the single-argument overload, then sets the given permissions on
     * it.
     */
    @JvmStatic fun with(ctx: Context, vararg permission: String): Request =
            with(ctx).setPermissions(*permission)

    @JvmStatic fun with(fragment: android.app.Fragment, vararg permission: String): Request =
            with(fragment).setPermissions(*permission)

    @JvmStatic fun with(fragment: android.support.v4.app.Fragment, vararg permission: String): Request =
            with(fragment).setPermissions(*permission)


}
