/*
 * Holds a version record of id, numeric code and url, with a matched Parcel read and write so it
 * can cross component boundaries.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

class Version : Parcelable {
    var id: Int = 0
    var code: Int = 0
    var url: String? = null

    constructor() {

    }

    /**
     * Mirrors writeToParcel field for field (int, int, string), and url may be null since
     * writeString and readString carry null through.
     */
    constructor(source: Parcel) {
        this.id = source.readInt()
        this.code = source.readInt()
        this.url = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeInt(this.code)
        dest.writeString(this.url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Version> = object : Parcelable.Creator<Version> {
            override fun createFromParcel(source: Parcel): Version {
                return Version(source)
            }

            override fun newArray(size: Int): Array<Version?> {
                return arrayOfNulls<Version>(size)
            }
        }
    }
}
