/*
 * Describes one gallery item: an id, a file path, flags for selection and for showing a delete
 * icon, and a type that starts at 2.
 */
package tv.ralrorix.lib.entities.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class LocalGalleryInfo : Parcelable {

    var id: Int = 0
    var path = ""
    var isSelect: Boolean = false
    var showDeleteIcon: Boolean = false
    var type = 2

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}
}
