/*
 * Holds a nullable list of bound platform accounts and serializes itself to JSON with Gson.
 */
package tv.ralrorix.lib.entities.model

import com.google.gson.Gson

class PlatformListInfo {
    var list: List<Account>? = null

    data class Account(
            val bindId: Int,
            val nickname: String,
            val platform: Int //绑定的平台类型
    )

    /**
     * By default Gson leaves out null fields, so a null list is omitted from the output.
     */
    fun toJsonString(): String {
        return Gson().toJson(this, PlatformListInfo::class.javaObjectType)
    }
}
