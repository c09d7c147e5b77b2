/*
 * Parcelable model of a live session. The secondary constructor and writeToParcel flatten and
 * restore fields in one fixed sequence. CREATOR sends unparcelling through that constructor.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class PipLive() : Parcelable {
    var id: String? = null
    var title: String? = null
    var startTime = 0L
    var coverUrl: String? = null
    var lsId: String? = null
    var status: Int = 0
    var checked: Boolean = false
    var watchNum: Int = 0
    var streamStatus: Int = 0
    var hlsLiveUrl: String? = null
    var liveRoom: Int = 0
    var shareUrl: String? = null
    var publishUrl: String? = null
    var adminUrl: String? = null

    /**
     * Reads must follow writeToParcel's order exactly, type for type; swapping two lines would
     * shift every later value into the wrong field.
     */
    constructor(source: Parcel) : this() {
        id = source.readString()
        title = source.readString()
        startTime = source.readLong()
        coverUrl = source.readString()
        lsId = source.readString()
        status = source.readInt()
        watchNum = source.readInt()
        streamStatus = source.readInt()
        liveRoom = source.readInt()
        shareUrl= source.readString()
        publishUrl = source.readString()
        adminUrl = source.readString()
    }

    companion object {
        /**
         * These are non-const vals, so Java code reaches them through PipLive.Companion getters
         * rather than as static constants.
         */
        val STATUS_NOT_START = 0
        val STATUS_STREAMING = 1
        val STATUS_STOPPED = 2


        /**
         * JvmField turns CREATOR into a static field, which the Android Parcelable framework looks
         * up by name when it unparcels.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PipLive> = object : Parcelable.Creator<PipLive> {
            override fun createFromParcel(source: Parcel): PipLive {
                return PipLive(source)
            }

            override fun newArray(size: Int): Array<PipLive?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Zero means the flattened data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(title)
        dest?.writeLong(startTime)
        dest?.writeString(coverUrl)
        dest?.writeString(lsId)
        dest?.writeInt(status)
        dest?.writeInt(watchNum)
        dest?.writeInt(streamStatus)
        dest?.writeInt(liveRoom)
        dest?.writeString(shareUrl)
        dest?.writeString(publishUrl)
        dest?.writeString(adminUrl)


    }
}
