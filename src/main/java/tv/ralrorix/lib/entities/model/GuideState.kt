/*
 * Records whether the HDMI guide has been shown, backed by a preferences file so the flag outlives
 * the object; it can also travel in a Parcel or be rebuilt from JSON.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson

import kotlin.jvm.JvmField

class GuideState() : Parcelable {
    companion object {
        private val prefName = "tv.ralrorix.guide"
        @JvmField
        val CREATOR: Parcelable.Creator<GuideState> = object : Parcelable.Creator<GuideState> {
            override fun createFromParcel(source: Parcel): GuideState = GuideState(source)
            override fun newArray(size: Int): Array<GuideState?> = arrayOfNulls(size)
        }

        fun fromString(s: String?): GuideState? {
            return if (s != null) {
                // Gson fills the field directly and skips the setter, so a parsed value is not
                // saved to preferences.
                Gson().fromJson(s, GuideState::class.java)
            } else {
                null
            }
        }
    }


    @get:JvmName("isHdmiGuided")
    var hdmiGuided: Boolean = SPUtils.getInstance(prefName).getBoolean("hdmiGuided")
        set(value) {
            field = value
            SPUtils.getInstance(prefName).put("hdmiGuided", value)
        }

    constructor(source: Parcel) : this() {
        // This goes through the setter, so unparceling also saves the value to preferences.
        hdmiGuided = source.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (hdmiGuided) 1.toByte() else 0.toByte())
    }

    override fun describeContents() = 0
}
