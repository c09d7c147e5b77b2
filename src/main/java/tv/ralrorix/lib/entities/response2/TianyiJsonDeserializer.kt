package tv.ralrorix.lib.entities.response2

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a list of lives; anything other than a JSON array (an empty string or object when there
 * are none) gives an empty list.
 */
class TianyiJsonDeserializer : JsonDeserializer<Array<LiveInfo>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Array<LiveInfo> {
        if (!json.isJsonArray) return emptyArray()
        return json.asJsonArray.map { context.deserialize<LiveInfo>(it, LiveInfo::class.java) }.toTypedArray()
    }
}
