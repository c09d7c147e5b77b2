/*
 * Describes one card within a tip-word group and can render itself as JSON with Gson, while the
 * Parcelable overrides and static CREATOR let Android create instances and typed arrays on its
 * side.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

class TipWordCardBean : Parcelable {
    /*
     * id                 ID
     * businessId         cloud_business:ID
     * playscriptId       cloud_playscript:ID
     * title              标题
     * label              标签
     * details            对应分类数据
     * sort               排序
     * playTime           播放时间
     * createdAt          创建时间
     * updatedAt          更新时间
     */

    var id: Int = 0
    var businessId: Int = 0
    var playscriptId: Int = 0
    var title: String? = null
    var label: String? = null
    var details: String? = null
    var sort: Int = 0
    var playTime: String? = null
    /**
     * createdAt and updatedAt are Int here while TipWordBean declares the same fields as Long, so
     * the two JSON shapes differ in the range of timestamp they can hold.
     */
    var createdAt: Int = 0
    var updatedAt: Int = 0

    constructor(source: Parcel) {

    }

    /**
     * Passing the class explicitly makes Gson serialize by this declared type, and the JSON keys
     * are the Kotlin property names, so renaming a property changes the output.
     */
    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this, TipWordCardBean::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    constructor() {}


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TipWordCardBean> = object : Parcelable.Creator<TipWordCardBean> {
            override fun createFromParcel(source: Parcel): TipWordCardBean {
                return TipWordCardBean(source)
            }

            override fun newArray(size: Int): Array<TipWordCardBean?> {
                return arrayOfNulls<TipWordCardBean>(size)
            }
        }
    }
}
