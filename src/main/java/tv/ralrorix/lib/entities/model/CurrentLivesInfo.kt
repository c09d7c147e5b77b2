/*
 * Carries a list of current live sessions, each Parcelable so it can be passed between Android
 * components. writeToParcel and CREATOR must handle the same five strings in the same order; the
 * selection flag is not part of the parcel.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

class CurrentLivesInfo {
    var livesList: Array<CurrentLive>? = null

    class CurrentLive : Parcelable {
        /**
         * Not written to the parcel, so a copy rebuilt by CREATOR always starts unchecked.
         */
        var checked = false
        var activityId: String? = null
        var streamId: String? = null
        var rtmpLiveUrl: String? = null
        var coverUrl: String? = null
        var title: String? = null

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(activityId)
            dest.writeString(streamId)
            dest.writeString(rtmpLiveUrl)
            dest.writeString(coverUrl)
            dest.writeString(title)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CurrentLive> = object : Parcelable.Creator<CurrentLive> {
                // A null source yields a CurrentLive with every string field null instead of
                // throwing.
                override fun createFromParcel(source: Parcel?): CurrentLive {
                    val live = CurrentLive()
                    // read back in the same order as writeToParcel
                    if (source != null) {
                        live.activityId = source.readString()
                        live.streamId = source.readString()
                        live.rtmpLiveUrl = source.readString()
                        live.coverUrl = source.readString()
                        live.title = source.readString()
                    }
                    return live
                }

                // Returns an array of the requested size with every slot null.
                override fun newArray(size: Int): Array<CurrentLive?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
