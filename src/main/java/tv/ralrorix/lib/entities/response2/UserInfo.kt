/*
 * Describes a logged-in user that can be passed between Android components as a Parcelable and
 * turned into JSON with Gson. The secondary constructor and writeToParcel mirror each other field
 * by field, so their read and write order must stay identical. A private per-room map also caches
 * stream addresses in memory through the save, get, remove and clear methods. That cache is not
 * written to the parcel, so a copy rebuilt from a parcel starts with it empty.
 */
package tv.ralrorix.lib.entities.response2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import tv.ralrorix.lib.entities.model.NetStreamList

class UserInfo : Parcelable {
    var level: Int = 1
    var userId: Long = 0
    var loginToken: String? = null
    var nailName: String? = null
    var photo: String? = null
    var mobile: String? = null
    var certStatus: Int = 0
    var enterprise: EnterPrise? = null
    // 取流地址临时缓存
    private val savedNetStreamByRoom: HashMap<String, NetStreamList> = HashMap()

    constructor()

    /**
     * Reads fields in the exact order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    constructor(source: Parcel) : this() {
        this.userId = source.readLong()
        this.loginToken = source.readString()
        this.nailName = source.readString()
        this.enterprise = source.readParcelable(EnterPrise::class.java.classLoader)
        this.photo = source.readString()
        this.mobile = source.readString()
        this.certStatus = source.readInt()
        this.level = source.readInt()
    }

    /**
     * Returns null when either the room or the stream id has no entry.
     */
    fun getSavedNetStreamByRoom(roomId: String, streamId: Int): String? {
        return savedNetStreamByRoom[roomId]?.netStreams?.get(streamId) ?: null
    }

    /**
     * Creates the room's list on first use; a repeated streamId overwrites the earlier URL.
     */
    fun saveNetStreamByRoom(roomId: String, streamId: Int, url: String) {
        if (savedNetStreamByRoom[roomId] == null) {
            savedNetStreamByRoom[roomId] = NetStreamList()
        }
        savedNetStreamByRoom[roomId]!!.netStreams[streamId] = url
    }

    /**
     * Does nothing when the room has no cached list.
     */
    fun removeNetStreamByRoom(roomId: String, streamId: Int) {
        if (savedNetStreamByRoom[roomId] != null) {
            savedNetStreamByRoom[roomId]!!.netStreams.remove(streamId)
        }
    }

    fun clearNetStreamByRoom(roomId: String) {
        savedNetStreamByRoom.remove(roomId)
    }

    /**
     * Gson includes private non-transient fields, so the stream cache appears in this JSON even
     * though the parcel omits it.
     */
    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.userId)
        dest.writeString(this.loginToken)
        dest.writeString(this.nailName)
        dest.writeParcelable(enterprise, 0)
        dest.writeString(this.photo)
        dest.writeString(this.mobile)
        dest.writeInt(this.certStatus)
        dest.writeInt(this.level)
    }

    override fun describeContents() = 0

    companion object {
        // 企业认证状态
        val ENTERPRISE_AUTH_UNCOMMIT_0 = 0  // 未提交
        val ENTERPRISE_AUTH_UNCOMMIT_1 = 1  // 未提交
        val ENTERPRISE_AUTH_UNCOMMIT_2 = 2  // 未提交
        val ENTERPRISE_AUTH_EXAMINE = 3  // 审核中
        val ENTERPRISE_AUTH_SUCCESS = 4  // 成功
        val ENTERPRISE_AUTH_UNSUCCESS = 5  // 失败
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = object : Parcelable.Creator<UserInfo> {
            override fun createFromParcel(source: Parcel): UserInfo {
                return UserInfo(source)
            }

            override fun newArray(size: Int): Array<UserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
