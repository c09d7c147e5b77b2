package tv.ralrorix.lib.entities.model

import com.google.gson.Gson

/**
 * Account of the overseas and Yolo services, stored as JSON by their account services.
 */
class UserInfo {
    var id: Int = 0

    fun toJsonString(): String = Gson().toJson(this)
}
