/*
 * Bean holding an id and a username, exposed as a Parcelable through CREATOR and convertible to
 * JSON with Gson.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import kotlin.jvm.JvmField

class SharePersonBean() : Parcelable {
    var id: Int = 0
    var username: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    constructor(source: Parcel) : this()

    /**
     * Gson reads the fields by reflection, so id 5 and username "u1" give
     * {"id":5,"username":"u1"}; a null username is left out, as Gson omits nulls by default.
     */
    fun toJsonString(): String {
        return Gson().toJson(this, SharePersonBean::class.javaObjectType)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SharePersonBean> = object : Parcelable.Creator<SharePersonBean> {
            override fun createFromParcel(source: Parcel): SharePersonBean {
                return SharePersonBean(source)
            }

            override fun newArray(size: Int): Array<SharePersonBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
