/*
 * Keeps app-wide environment state: an in-memory debug flag, a random device id cached in memory
 * and persisted in preferences, and four status flags stored through SPUtils.
 */
package tv.ralrorix.lib.utils

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import tv.ralrorix.lib.LibApplication
import java.util.UUID

object EnvironmentUtils {
    /**
     * Held only in memory, so it resets to false at each process start; Device.getAppVersionName
     * reads it.
     */
    var isDebugMode: Boolean = false
    private var sDeviceId: String? = null

    /**
     * Generated once and persisted in "tv.ralrorix.uuid"; later calls reuse the cached value.
     * Clearing app data produces a new id.
     */
    fun deviceId(): String {
        // Preferences are read only while the in-memory copy is null or empty; a stored empty
        // string also counts as missing and gets replaced.
        if (TextUtils.isEmpty(sDeviceId)) {
            val sp = LibApplication.instance().getSharedPreferences("tv.ralrorix.uuid", Context.MODE_PRIVATE)
            sDeviceId = sp.getString("uuid", null)
            if (TextUtils.isEmpty(sDeviceId)) {
                sDeviceId = UUID.randomUUID().toString()
                sp.edit().putString("uuid", sDeviceId).apply()
            }
        }
        // By this point sDeviceId holds either the stored id or the one just generated.
        return sDeviceId!!
    }


    /**
     * These flags live in "tv.ralrorix.env" preferences, survive restarts and read false when never
     * set.
     */
    var crashed: Boolean
        get() = SPUtils.getInstance("tv.ralrorix.env").getBoolean("crash")
        set(status) {
            SPUtils.getInstance("tv.ralrorix.env").put("crash", status)
        }

    var restarted: Boolean
        get() = SPUtils.getInstance("tv.ralrorix.env").getBoolean("restart")
        set(status) {
            SPUtils.getInstance("tv.ralrorix.env").put("restart", status)
        }

    var cookieExpired: Boolean
        get() = SPUtils.getInstance("tv.ralrorix.env").getBoolean("cookieExpired")
        set(status) {
            SPUtils.getInstance("tv.ralrorix.env").put("cookieExpired", status)
        }

    var unexpectRestarted: Boolean
        get() = SPUtils.getInstance("tv.ralrorix.env").getBoolean("unexpectRestarted")
        set(status) {
            SPUtils.getInstance("tv.ralrorix.env").put("unexpectRestarted", status)
        }


}
