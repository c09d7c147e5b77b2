package tv.ralrorix.lib.utils.sphelper

import com.blankj.utilcode.util.SPUtils

/**
 * String settings kept in the app's default preferences.
 */
object SpHelper {
    fun save(key: String, value: String) {
        SPUtils.getInstance().put(key, value)
    }

    fun removeString(key: String) {
        SPUtils.getInstance().remove(key)
    }
}
