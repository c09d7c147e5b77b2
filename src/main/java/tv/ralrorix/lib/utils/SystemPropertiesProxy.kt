/*
 * Reads and writes Android system properties by reflecting on the android.os.SystemProperties
 * class, looking up the class and the method again on every call with nothing cached. Each getter
 * passes a key, and for typed reads a default, to the matching method and casts the result.
 * Failures other than IllegalArgumentException are swallowed: getters fall back to an empty string
 * or the caller's default, and set logs and prints the exception. IllegalArgumentException is
 * always rethrown to the caller.
 */
package tv.ralrorix.lib.utils

import android.content.Context

import com.blankj.utilcode.util.LogUtils

object SystemPropertiesProxy {
    /**
     * With no default to fall back on, any reflection failure, such as a missing class or method,
     * yields an empty string.
     */
    fun get(key: String): String {
        var ret: String
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            val get = SystemProperties.getMethod("get", String::class.java)
            ret = get.invoke(SystemProperties, key) as String
        } catch (iAE: IllegalArgumentException) {
            // Rethrown so that bad arguments reach the caller; the broader catch below would
            // otherwise hide them.
            throw iAE
        } catch (e: Exception) {
            ret = ""
        }
        return ret
    }

    fun get(context: Context, key: String, def: String): String {
        var ret: String
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            val get = SystemProperties.getMethod(
                "get",
                String::class.java,
                String::class.java
            )
            ret = get.invoke(SystemProperties, key, def) as String
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }
        return ret
    }

    fun getInt(key: String, def: Int): Int? {
        var ret: Int?
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            // Int::class.javaPrimitiveType matches an int parameter; the boxed Integer class would
            // not be found, and the resulting NoSuchMethodException would silently return def.
            val getInt = SystemProperties.getMethod(
                "getInt", String::class.java,
                Int::class.javaPrimitiveType
            )
            // invoke returns the int boxed, and the cast unboxes it back to Int.
            ret = getInt.invoke(SystemProperties, key, def) as Int
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }
        return ret
    }

    fun getLong(key: String, def: Long): Long? {
        var ret: Long?
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            val get = SystemProperties.getMethod(
                "getLong", String::class.java,
                Long::class.javaPrimitiveType
            )
            ret = get.invoke(SystemProperties, key, def) as Long
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }
        return ret
    }

    fun getBoolean(key: String, def: Boolean): Boolean? {
        var ret: Boolean?
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            val getBoolean = SystemProperties.getMethod(
                "getBoolean", String::class.java,
                Boolean::class.javaPrimitiveType
            )
            ret = getBoolean.invoke(SystemProperties, key, def) as Boolean
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }
        return ret
    }

    fun set(key: String, value: String) {
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            val set = SystemProperties.getMethod(
                "set", String::class.java,
                String::class.java
            )
            set.invoke(SystemProperties, key, value)
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            // Write failures are only logged and printed, so callers get no signal that the value
            // was not stored.
            LogUtils.d("SystemPropertiesProxy set exception $e")
            e.printStackTrace()
        }
    }
}
