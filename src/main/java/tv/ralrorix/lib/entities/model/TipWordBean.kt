/*
 * Holds one tip-word group with its optional nested cards and turns it into JSON through Gson,
 * while the Parcelable members and CREATOR give the framework its hooks for passing the object
 * between components.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

class TipWordBean : Parcelable {

    var id: Int = 0
    /**
     * cloud_business:ID
     */
    var businessId: Int = 0
    var type: Int = 0
    var name: String? = null
    var sort: Int = 0
    var createdAt: Long = 0
    var updatedAt: Long = 0
    var isOpen: Boolean = false
    var cardBeanList: Array<TipWordCardBean>? = null
    var cardBeanListCount: Int = 0

    constructor(source: Parcel) {

    }

    /**
     * Builds a fresh Gson on each call and serializes by reflection over the backing fields, so
     * cardBeanList is nested as an array of card objects and null fields such as name are left out
     * of the output.
     */
    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this, TipWordBean::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    constructor() {}


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TipWordBean> = object : Parcelable.Creator<TipWordBean> {
            override fun createFromParcel(source: Parcel): TipWordBean {
                return TipWordBean(source)
            }

            override fun newArray(size: Int): Array<TipWordBean?> {
                return arrayOfNulls<TipWordBean>(size)
            }
        }
    }
}
