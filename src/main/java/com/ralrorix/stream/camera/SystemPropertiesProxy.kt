package com.ralrorix.stream.camera

import android.content.Context

import kotlin.jvm.javaPrimitiveType

/**
 * A wrapper around the Java reflection API to help call
 * {@link android.os.SystemProperties}.
 */
object SystemPropertiesProxy {

    /**
     * @param key The name of the property to retrieve, e.g. ro.product.board.
     * @return The value of the property, or an empty string if it cannot be read.
     */
    operator fun get(key: String): String {
        // Any failure other than IllegalArgumentException yields the empty string.
        var ret = ""
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            //Parameters Types
            val paramTypes = arrayOf<Class<*>>(String::class.java)
            val get = SystemProperties.getMethod("get", *paramTypes)
            //Parameters
            val params = arrayOf<Any>(key)
            // The class object is passed as receiver, which reflection ignores for a static
            // method.
            ret = get.invoke(SystemProperties, *params) as String
        } catch (iAE: IllegalArgumentException) {
            // Only an IllegalArgumentException raised by the reflective call itself propagates.
            // One thrown inside the platform method arrives wrapped in InvocationTargetException
            // and is swallowed below.
            throw iAE
        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * @param key The name of the property to retrieve, e.g. ro.product.board.
     * @param def A default value to return.
     * @return The value of the property, or {@code def} if it cannot be read.
     */
    operator fun get(context: Context, key: String, def: String): String {
        var ret = def
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            //Parameters Types
            val paramTypes = arrayOf<Class<*>>(String::class.java, String::class.java)
            val get = SystemProperties.getMethod("get", *paramTypes)
            //Parameters
            val params = arrayOf<Any>(key, def)
            // def is also handed to the platform, so it comes back both when the key is unset and
            // when reflection fails.
            ret = get.invoke(SystemProperties, *params) as String
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        return ret
    }

    /**
     * Get the value for the given key, and return as an integer.
     *
     * @param key
     * the key to lookup
     * @param def
     * a default value to return
     * @return the key as an integer, or def if it cannot be read
     */
    fun getInt(key: String, def: Int): Int? {
        var ret = 0
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            //Parameters Types
            val paramTypes = arrayOf<Class<*>>(String::class.java, Int::class.javaPrimitiveType!!)
            // The primitive int type is needed so the lookup matches getInt(String, int). def is
            // boxed in params and unboxed by invoke.
            val getInt = SystemProperties.getMethod("getInt", *paramTypes)
            //Parameters
            val params = arrayOf<Any>(key, def)
            ret = getInt.invoke(SystemProperties, *params) as Int
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        // Every path assigns a value, so this nullable result is never null.
        return ret
    }

    /**
     * Get the value for the given key, and return as a long.
     *
     * @param key
     * the key to lookup
     * @param def
     * a default value to return
     * @return the key as a long, or def if it cannot be read
     */
    fun getLong(key: String, def: Long): Long? {
        var ret = 0L
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            //Parameters Types
            val paramTypes = arrayOf<Class<*>>(String::class.java, Long::class.javaPrimitiveType!!)
            val getLong = SystemProperties.getMethod("getLong", *paramTypes)
            //Parameters
            val params = arrayOf<Any>(key, def)
            ret = getLong.invoke(SystemProperties, *params) as Long
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        return ret
    }

    /**
     * Get the value for the given key, returned as a boolean.
     *
     * @param key
     * the key to lookup
     * @param def
     * a default value to return
     * @return the key as a boolean, or def if it cannot be read
     */
    fun getBoolean(key: String, def: Boolean): Boolean? {
        var ret = false
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            //Parameters Types
            val paramTypes = arrayOf<Class<*>>(String::class.java, Boolean::class.javaPrimitiveType!!)
            val getBoolean = SystemProperties.getMethod("getBoolean", *paramTypes)
            //Parameters
            val params = arrayOf<Any>(key, def)
            ret = getBoolean.invoke(SystemProperties, *params) as Boolean
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        return ret
    }

    /**
     * Sets the property [key] to [value].
     *
     * @param key The name of the property, e.g. ro.product.board.
     * @param value The value to store.
     */
    operator fun set(key: String, value: String) {
        try {
            val SystemProperties = Class.forName("android.os.SystemProperties")
            //Parameters Types
            val paramTypes = arrayOf<Class<*>>(String::class.java, String::class.java)
            val set = SystemProperties.getMethod("set", *paramTypes)
            //Parameters
            val params = arrayOf<Any>(key, value)
            // Any failure of this call is only printed, and the caller gets no signal.
            set.invoke(SystemProperties, *params)
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
