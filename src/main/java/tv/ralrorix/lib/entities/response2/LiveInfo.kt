/*
 * Describes one live room with its stream addresses, counters and codes, and flattens its values
 * into an Android Parcel so it can pass between components. The Parcel constructor and
 * writeToParcel must visit the fields in the same order and with the same types.
 */
package tv.ralrorix.lib.entities.response2

import android.os.Parcel
import android.os.Parcelable

class LiveInfo : Parcelable {
    var affordMoney: Int = 0
    var createPerson: String? = null
    var createTime: String? = null
    var hlsPlayUrl: String? = null
    var liveDelay: Int = 0
    var liveId: Int = 0
    var liveType: Int = 0
    var liveViewNum: Int = 0
    var managerId: Int = 0

    var openStatus: Int = 0
    var roomId: Int = 0
    var rtmpAddr: String? = null
    var rtmpPlayUrl: String? = null
    var serverGroupId: Int = 0
    var ViewAddr: String? = null

    var useState: Int = 0

    /**
     * isSelect and liveEvent are not written to the Parcel, so a rebuilt copy has false and null
     * here.
     */
    var isSelect: Boolean = false
    var liveEvent: LiveEvent? = null

    constructor()

    /**
     * Sixteen values are read, ints and strings interleaved; reading one with the wrong type or
     * out of turn misaligns all that follow.
     */
    constructor(parcel: Parcel) : this() {
        affordMoney = parcel.readInt()
        createPerson = parcel.readString()
        createTime = parcel.readString()
        hlsPlayUrl = parcel.readString()
        liveDelay = parcel.readInt()
        liveId = parcel.readInt()
        liveType = parcel.readInt()
        liveViewNum = parcel.readInt()
        managerId = parcel.readInt()
        openStatus = parcel.readInt()
        roomId = parcel.readInt()
        rtmpAddr = parcel.readString()
        rtmpPlayUrl = parcel.readString()
        serverGroupId = parcel.readInt()
        ViewAddr = parcel.readString()
        useState = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(affordMoney)
        parcel.writeString(createPerson)
        parcel.writeString(createTime)
        parcel.writeString(hlsPlayUrl)
        parcel.writeInt(liveDelay)
        parcel.writeInt(liveId)
        parcel.writeInt(liveType)
        parcel.writeInt(liveViewNum)
        parcel.writeInt(managerId)
        parcel.writeInt(openStatus)
        parcel.writeInt(roomId)
        parcel.writeString(rtmpAddr)
        parcel.writeString(rtmpPlayUrl)
        parcel.writeInt(serverGroupId)
        parcel.writeString(ViewAddr)
        parcel.writeInt(useState)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android requires for
     * Parcelable types.
     */
    companion object CREATOR : Parcelable.Creator<LiveInfo> {
        override fun createFromParcel(parcel: Parcel): LiveInfo {
            return LiveInfo(parcel)
        }

        /**
         * Supplies a null-filled array sized for the caller.
         */
        override fun newArray(size: Int): Array<LiveInfo?> {
            return arrayOfNulls(size)
        }
    }

}
