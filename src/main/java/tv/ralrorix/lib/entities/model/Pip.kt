/*
 * Describes a picture-in-picture window: a name, centre coordinates, width and height as floats,
 * plus a camera id, a cover resource id and a checked flag. It implements Parcelable with a
 * CREATOR that rebuilds instances through the Parcel constructor.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class Pip : Parcelable {
    var name: String? = null
    var pipCenterX: Float = 0.toFloat()
    var pipCenterY: Float = 0.toFloat()
    var pipWidth: Float = 0.toFloat()
    var pipHeight: Float = 0.toFloat()
    var cameraId: Int = 0
    var coverResId: Int = 0
    var isChecked: Boolean = false

    constructor() {}

    /**
     * Chains to the no-argument constructor, so name starts null, numeric fields start at 0 and
     * isChecked starts false.
     */
    constructor(source: Parcel) : this() {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pip> = object : Parcelable.Creator<Pip> {
            override fun createFromParcel(source: Parcel): Pip {
                return Pip(source)
            }

            override fun newArray(size: Int): Array<Pip?>{
                return arrayOfNulls(size)
            }
        }
    }
}
