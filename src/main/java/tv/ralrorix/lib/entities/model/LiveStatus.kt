/*
 * Holds one live stream's type, status, start time, playback URL and lsId, and can travel between
 * Android components as a Parcelable or be built from JSON through Gson. The Parcel constructor
 * and writeToParcel must handle the fields in the same order.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.google.gson.Gson
import kotlin.jvm.JvmField

class LiveStatus() : Parcelable {
    var type: Int = 0
    var status = 0
    var startTime: Long = 0
    var playBackUrl: String? = null
    var lsId: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts values into the wrong properties.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        status = parcel.readInt()
        startTime = parcel.readLong()
        playBackUrl = parcel.readString()
        lsId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(status)
        parcel.writeLong(startTime)
        parcel.writeString(playBackUrl)
        parcel.writeString(lsId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<LiveStatus> = object : Creator<LiveStatus> {
            override fun createFromParcel(parcel: Parcel): LiveStatus {
                return LiveStatus(parcel)
            }

            override fun newArray(size: Int): Array<LiveStatus?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * Returns null for null input; otherwise Gson fills properties whose names match the JSON
         * keys, and malformed JSON makes it throw.
         */
        fun fromString(info: String?): LiveStatus? {
            return if(info!=null) Gson().fromJson(info, LiveStatus::class.java) else null
        }
    }
}
