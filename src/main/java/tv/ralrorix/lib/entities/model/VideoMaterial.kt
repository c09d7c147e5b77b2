/*
 * Describes a video material entry plus a UI-only selection flag, and implements Parcelable so the
 * framework can create it and typed arrays through CREATOR.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

class VideoMaterial  : Parcelable{

    var businessId: Int = 0
    var coverUrl: String? = null
    /**
     * createdAt is a nullable Long while updatedAt defaults to 0, so of the two timestamps only
     * createdAt can express an absent value.
     */
    var createdAt: Long? = null
    var duration: String? = null
    var id: Int = 0
    var jobId: String? = null
    var name: String? = null
    var originalUrl: String? = null
    var playUrl: String? = null
    var size: String? = null
    var source: Int = 0
    var status: Int = 0
    var type: Int = 0
    var updatedAt: Long = 0

    /**
     * UI 用
     */
    var checked: Boolean = false



    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VideoMaterial> = object : Parcelable.Creator<VideoMaterial> {
            override fun createFromParcel(source: Parcel): VideoMaterial {
                return VideoMaterial(source)
            }

            override fun newArray(size: Int): Array<VideoMaterial?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Inside this constructor the parameter named source hides the Int property source, so that
     * property must be reached as this.source.
     */
    constructor(source: Parcel){

    }

    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

}
