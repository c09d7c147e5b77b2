/*
 * Holds one watermark as a mutable bean: media fields, a saved data string, a placement box with
 * scale, and a nested list of more WaterMark items. toJsonString serialises it with a fresh Gson,
 * and CREATOR rebuilds instances through the Parcel constructor.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class WaterMark: Parcelable {
    // 服务信息
    var id = 0
    var businessId = 0              // 业务id
    var name: String? = null                // 名称
    var type = 0                    // 1图片 2视频
    var playUrl: String? = null             // 可播放地址
    var originalUrl: String? = null         // 原地址
    var size: String? = null                // 大小
    var format: String? = null              // 格式
    var duration: String? = null            // 时长
    var coverUrl: String? = null            // 封面图
    var source = 0                  // 来源
    var status = 0                  // 状态 0转码中 1正常（可用） 2转码失败
    var jobId: String? = null               // 转码标记，和接口配合使用
    var createdAt: Long = 0
    var updatedAt: Long = 0

    // 自定义信息
    var data: String? = null                // 水印信息（服务保存的数据）

    // 位置信息
    var startX = 0                  // 水印起始横坐标 （相对左上角）
    var startY = 0                  // 水印起始纵坐标 （相对左上角）
    /**
     * startX/startY plus width/height give a box from the top-left corner; for example, startX 10
     * with width 100 spans x 10 to 110.
     */
    var width = 0                   // 水印宽
    var height = 0                  // 水印高
    var scaleRatio = 0f

    /**
     * Holds the same type as this class, so toJsonString serialises child items too; an item must
     * never be inside its own list, or Gson recurses without end.
     */
    var watermarkList: ArrayList<WaterMark>? = null
    var isChecked = false

    constructor(`in`: Parcel) {}
    constructor()

    /**
     * Gson leaves null fields out by default, so unset strings and a null watermarkList are
     * missing from the JSON.
     */
    fun toJsonString(): String {
        return Gson().toJson(this, WaterMark::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        /**
         * Android finds this through the JVM static field; newArray returns an array of nulls of
         * the requested size.
         */
        @JvmField val CREATOR: Parcelable.Creator<WaterMark> = object : Parcelable.Creator<WaterMark> {
            override fun createFromParcel(source: Parcel): WaterMark {
                return WaterMark(source)
            }

            override fun newArray(size: Int): Array<WaterMark?> {
                return arrayOfNulls(size)
            }
        }
    }
}
