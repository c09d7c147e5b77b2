/*
 * Describes one watermark on the editing surface: its kind, its delete and select UI flags,
 * whether its asset is loaded, its source URL and name, and its SpriteSticker. toJsonString
 * serialises it with a fresh Gson. The Parcel constructor calls the no-argument primary one, so
 * every field keeps its declared default.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class WaterMarkEditInfo(): Parcelable{
    var id = 0                              // 编辑后id
    /**
     * Defaults to 2, so a new instance counts as custom until set to 1.
     */
    var type = 2                            // 类型 1 模板水印 2 自定义水印
    var showDeleteIcon: Boolean = false     // 是否显示删除按钮
    var isSelect: Boolean = false           // 是否选中
    /**
     * Writes from one thread are seen by reads on others, though a read-then-write is not atomic.
     */
    @Volatile
    var isLoaded: Boolean = false           // 是否已下载
    var originalUrl: String? = null         // 原始图片地址
    var sticker: SpriteSticker? = null      // 贴图实体
    /**
     * Starts at -1, not null, so a null check alone won't spot an unset value.
     */
    var stickerSceneId: Int? = -1           // 贴图实体Crc
    var originalName : String? = null

    constructor(`in`: Parcel) : this()

    fun toJsonString(): String {
        return Gson().toJson(this, WaterMarkEditInfo::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaterMarkEditInfo> =
            object : Parcelable.Creator<WaterMarkEditInfo> {
                override fun createFromParcel(source: Parcel) : WaterMarkEditInfo {
                    return WaterMarkEditInfo(source)
                }

                override fun newArray(size: Int): Array<WaterMarkEditInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
