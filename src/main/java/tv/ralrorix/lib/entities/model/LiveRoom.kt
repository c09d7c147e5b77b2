/*
 * Describes a live room with its playback, push and share URLs plus fan and viewer counts. It
 * moves between components as a Parcel and is stored as JSON, with toJsonString writing it and
 * fromString reading it back.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

import kotlin.jvm.JvmField

class LiveRoom() : Parcelable {
    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<LiveRoom> = object : Parcelable.Creator<LiveRoom> {
            override fun createFromParcel(source: Parcel): LiveRoom = LiveRoom(source)
            override fun newArray(size: Int): Array<LiveRoom?> = arrayOfNulls(size)
        }

        /**
         * Null input gives null; otherwise Gson builds the room through the no-argument
         * constructor and sets fields from matching JSON keys, so missing keys leave fields at
         * their defaults.
         */
        fun fromString(s: String?): LiveRoom? {
            return if (s != null) {
                Gson().fromJson(s, LiveRoom::class.java)
            } else {
                null
            }
        }
    }

    var id: String? = null
    var title: String? = null
    var username: String? = null
    var lsId: String? = null
    var hlsPlaybackUrl: String? = null
    var hlsLiveUrl: String? = null
    var snapshot: String? = null
    var publishUrl: String? = null
    var replacePlayBackUrl: String? = null

    // RTMP直播地址，微信相关项
    var rtmpLiveUrl: String? = null
    var shareUrl: String? = null
    var avatar: String? = null
    var introduction:String? = null
    var totalFans: Int = 0
    var totalNum: Int = 0
    var startedAt: Long = 0
    var status: Int = 0
    var businessId: Int = 0

    /**
     * Reads follow writeToParcel field by field in the same order and types: thirteen strings, two
     * ints, a long, then two ints. Changing one side without the other shifts every later value.
     */
    constructor(source: Parcel) : this() {
        id = source.readString()
        title = source.readString()
        username = source.readString()
        lsId = source.readString()
        hlsPlaybackUrl = source.readString()
        hlsLiveUrl = source.readString()
        snapshot = source.readString()
        publishUrl = source.readString()
        replacePlayBackUrl = source.readString()
        rtmpLiveUrl = source.readString()
        shareUrl = source.readString()
        avatar = source.readString()
        introduction = source.readString()
        totalFans = source.readInt()
        totalNum = source.readInt()
        startedAt = source.readLong()
        status = source.readInt()
        businessId = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(username)
        dest.writeString(lsId)
        dest.writeString(hlsPlaybackUrl)
        dest.writeString(hlsLiveUrl)
        dest.writeString(snapshot)
        dest.writeString(publishUrl)
        dest.writeString(replacePlayBackUrl)
        dest.writeString(rtmpLiveUrl)
        dest.writeString(shareUrl)
        dest.writeString(avatar)
        dest.writeString(introduction)
        dest.writeInt(totalFans)
        dest.writeInt(totalNum)
        dest.writeLong(startedAt)
        dest.writeInt(status)
        dest.writeInt(businessId)
    }

    override fun describeContents() = 0

    fun toJsonString(): String {
        // By default Gson leaves out null fields, so fromString on this output restores them as
        // null.
        return Gson().toJson(this)
    }
}
