/*
 * Carries an enterprise's certification status, id, home page, image, description and name between
 * Android components by flattening them into a Parcel and rebuilding them in that same field
 * order.
 */
package tv.ralrorix.lib.entities.response2

import android.os.Parcel
import android.os.Parcelable

class EnterPrise : Parcelable {

    var certStatus: Int = 0
    var enterpriseId: Long = 0
    var homePageUrl: String? = null
    var enterpriseImg: String? = null
    var enterpriseDesc: String? = null
    var enterpriseName: String? = null

    constructor()

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    constructor(source: Parcel) : this() {
        this.certStatus = source.readInt()
        this.enterpriseId = source.readLong()
        this.homePageUrl = source.readString()
        this.enterpriseImg = source.readString()
        this.enterpriseDesc = source.readString()
        this.enterpriseName = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.certStatus)
        dest.writeLong(this.enterpriseId)
        dest.writeString(this.homePageUrl)
        dest.writeString(this.enterpriseImg)
        dest.writeString(this.enterpriseDesc)
        dest.writeString(this.enterpriseName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, the form Android looks up when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EnterPrise> = object : Parcelable.Creator<EnterPrise> {
            override fun createFromParcel(source: Parcel): EnterPrise {
                return EnterPrise(source)
            }

            // Returns a null-filled array of the requested size.
            override fun newArray(size: Int): Array<EnterPrise?> {
                return arrayOfNulls(size)
            }
        }
    }
}
