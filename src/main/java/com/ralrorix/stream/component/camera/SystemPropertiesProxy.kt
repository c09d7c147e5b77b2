/*
 * Reads and writes Android system properties by reflection on android.os.SystemProperties. Every
 * method looks up the class and the matching static method on each call and invokes it with the
 * class object as receiver, which a static call ignores. Any failure except
 * IllegalArgumentException becomes a fallback: an empty string for the one-argument get, the
 * caller's default for the typed getters, and a printed stack trace for set. The operator forms
 * allow indexing syntax, as in SystemPropertiesProxy[key] and SystemPropertiesProxy[key] = value.
 */
package com.ralrorix.stream.component.camera

import android.content.Context

object SystemPropertiesProxy {

    /**
     * A missing class or method, an exception raised inside the property call, or a result that is
     * not a String all return an empty string instead of throwing.
     */
    operator fun get(key: String): String {
        var ret: String
        try {
            val SystemProperties = Class.forName(
                "android.os.SystemProperties")

            //Parameters Types
            @SuppressWarnings("rawtypes")
            val paramTypes = arrayOf<Class<*>>(String::class.java)
            val getMethod = SystemProperties.getMethod("get",
                    *paramTypes)


            //Parameters
            val params = arrayOfNulls<Any>(1)
            params[0] = key
            ret = getMethod.invoke(SystemProperties, *params) as String
        } catch (iAE: IllegalArgumentException) {
            // Rethrown, so argument errors reach the caller instead of being hidden behind the
            // fallback value.
            throw iAE
        } catch (e: Exception) {
            ret = ""
        }

        return ret
    }

    /**
     * Like the one-argument get, but the platform returns def for an unset property, and def is
     * also returned on any caught failure.
     */
    operator fun get(context: Context, key: String, def: String): String {
        var ret: String
        try {
            val SystemProperties = Class.forName(
                "android.os.SystemProperties")

            //Parameters Types
            @SuppressWarnings("rawtypes")
            val paramTypes = arrayOf<Class<*>>(String::class.java, String::class.java)
            val getMethod = SystemProperties.getMethod("get",
                    *paramTypes)


            //Parameters
            val params = arrayOfNulls<Any>(2)
            params[0] = key
            params[1] = def
            ret = getMethod.invoke(SystemProperties, *params) as String
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        return ret
    }

    /**
     * The nullable return type is never null on the paths shown: either the cast result or def is
     * assigned, and a null result fails the cast and yields def.
     */
    fun getInt(key: String, def: Int): Int? {
        var ret: Int?
        try {
            val SystemProperties = Class.forName(
                "android.os.SystemProperties")

            //Parameters Types
            @SuppressWarnings("rawtypes")
            val paramTypes = arrayOf<Class<*>>(String::class.java, Int::class.javaPrimitiveType!!)
            val getMethod = SystemProperties.getMethod("getInt",
                    *paramTypes)


            //Parameters
            val params = arrayOfNulls<Any>(2)
            params[0] = key
            params[1] = def
            ret = getMethod.invoke(SystemProperties, *params) as Int
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        return ret
    }

    /**
     * Same pattern as getInt, using the primitive long signature.
     */
    fun getLong(key: String, def: Long): Long? {
        var ret: Long?
        try {
            val SystemProperties = Class.forName(
                "android.os.SystemProperties")

            //Parameters Types
            @SuppressWarnings("rawtypes")
            val paramTypes = arrayOf<Class<*>>(String::class.java, Long::class.javaPrimitiveType!!)
            val getMethod = SystemProperties.getMethod("getLong",
                    *paramTypes)


            //Parameters
            val params = arrayOfNulls<Any>(2)
            params[0] = key
            params[1] = def
            ret = getMethod.invoke(SystemProperties, *params) as Long
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        return ret
    }

    /**
     * Same pattern as getInt, using the primitive boolean signature; def is returned on any caught
     * failure.
     */
    fun getBoolean(key: String, def: Boolean): Boolean? {
        var ret: Boolean?
        try {
            val SystemProperties = Class.forName(
                    "android.os.SystemProperties")

            //Parameters Types
            @SuppressWarnings("rawtypes")
            val paramTypes = arrayOf<Class<*>>(String::class.java, Boolean::class.javaPrimitiveType!!)
            val getMethod = SystemProperties.getMethod("getBoolean",
                    *paramTypes)


            //Parameters
            val params = arrayOfNulls<Any>(2)
            params[0] = key
            params[1] = def
            ret = getMethod.invoke(SystemProperties, *params)  as Boolean
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            ret = def
        }

        return ret
    }


    /**
     * Failures, including ones raised inside the platform setter, are only printed, so callers
     * cannot tell whether the value was stored.
     */
    operator fun set(key: String, value: String) {
        try {
            val SystemProperties = Class.forName(
                    "android.os.SystemProperties")

            //Parameters Types
            @SuppressWarnings("rawtypes")
            val paramTypes = arrayOf<Class<*>>(String::class.java, String::class.java)
            val setMethod = SystemProperties.getMethod("set",
                    *paramTypes)

            //Parameters
            val params = arrayOfNulls<Any>(2)
            params[0] = key
            params[1] = value
            setMethod.invoke(SystemProperties, *params)
        } catch (iAE: IllegalArgumentException) {
            throw iAE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
