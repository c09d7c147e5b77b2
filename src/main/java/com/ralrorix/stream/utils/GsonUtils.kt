/*
 * Static JSON helpers sharing one Gson: objects to and from JSON, an array to a typed ArrayList,
 * and an object's top-level fields to a string map.
 */
package com.ralrorix.stream.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }

    @JvmStatic
    fun <T> toObject(json: String?, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

    @JvmStatic
    fun <T> jsonToArrayList(json: String?, clazz: Class<T>): ArrayList<T> {
        // Builds ArrayList<clazz> at runtime so the elements become clazz instead of Gson's
        // generic maps.
        val type = TypeToken.getParameterized(ArrayList::class.java, clazz).type
        return gson.fromJson<ArrayList<T>>(json, type) ?: ArrayList()
    }

    /**
     * The top-level fields of a JSON object as a flat map of strings (nested values stay JSON).
     */
    @JvmStatic
    fun toExposeMap(json: String?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        // Null input parses as an empty object; a root that is not an object makes asJsonObject
        // throw.
        JsonParser.parseString(json ?: "{}").asJsonObject.entrySet().forEach { (key, value) ->
            if (!value.isJsonNull) {
                // Strings lose their quotes: {"a":1,"b":[2]} maps a to "1" and b to "[2]".
                map[key] = if (value.isJsonPrimitive) value.asString else value.toString()
            }
        }
        return map
    }
}
