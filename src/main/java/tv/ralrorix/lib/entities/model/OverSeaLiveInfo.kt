/*
 * Wraps a nullable array of live activities, each held as a Parcelable OverSeaLive that carries
 * ids, title, start time, stream URLs, a numeric status and a click flag. Activities are passed
 * between components by writing them to a Parcel and rebuilding them through CREATOR. Parcel order
 * is fixed: activityId, title, startTime and lsId, then the int status, then streamStatus,
 * rtmpLiveUrl, hlsLiveUrl and publishUrl.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import kotlin.jvm.JvmField

class OverSeaLiveInfo {
    var activities: Array<OverSeaLive?>? = null

    class OverSeaLive() : Parcelable {
        var activityId: String? = null
        var title: String? = null
        var startTime: String? = null
        var lsId: String? = null
        var streamStatus: String? = null
        var rtmpLiveUrl: String? = null
        var hlsLiveUrl: String? = null

        /**
         * Starts at -1, which matches none of STATUS_NOT_START (0), STATUS_STREAMING (1) or
         * STATUS_STOPPED (2).
         */
        var status = -1

        /**
         * 能否被点击
         */
        var isClickEnable = true
        /**
         * isClickEnable is not written to the Parcel, so an entry rebuilt through CREATOR has it
         * set to true.
         */
        var publishUrl: String? = null

        constructor(source: Parcel) : this() {
            activityId = source.readString()
            title = source.readString()
            startTime = source.readString()
            lsId = source.readString()
            // Reads status as an int between lsId and streamStatus, mirroring writeToParcel. Any
            // new field must be added at the same position on both sides.
            status = source.readInt()
            streamStatus = source.readString()
            rtmpLiveUrl = source.readString()
            hlsLiveUrl = source.readString()
            publishUrl = source.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(activityId)
            dest.writeString(title)
            dest.writeString(startTime)
            dest.writeString(lsId)
            dest.writeInt(status)
            dest.writeString(streamStatus)
            dest.writeString(rtmpLiveUrl)
            dest.writeString(hlsLiveUrl)
            dest.writeString(publishUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Creator<OverSeaLive> = object : Creator<OverSeaLive> {
                override fun createFromParcel(source: Parcel): OverSeaLive {
                    return OverSeaLive(source)
                }

                override fun newArray(size: Int): Array<OverSeaLive?> {
                    return arrayOfNulls(size)
                }
            }

            //未开始直播
            val STATUS_NOT_START = 0

            //直播中
            val STATUS_STREAMING = 1

            //已结束
            val STATUS_STOPPED = 2
        }
    }
}
