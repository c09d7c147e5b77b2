/*
 * Carries one watermark or image-layer command. type holds one of the codes below, and each
 * constructor fills only the fields that command uses, leaving the others empty or null. Bitmaps,
 * image files and watermarks are copied into the event's own lists with addAll, while the
 * multi-layer constructor keeps the caller's list itself.
 */
package tv.ralrorix.lib.entities.event

import android.graphics.Bitmap
import tv.ralrorix.lib.entities.model.WaterMark
import tv.ralrorix.lib.widget.filefilter.entity.ImageFile
import tv.ralrorix.lib.widget.turboimageview.ImageObject

class WaterMarkEvent {
    var type = 0

    // 编辑水印图片
    var mWatermarkList = ArrayList<WaterMark>()
    /**
     * images and imageFiles are val and start empty, so constructors can only add to them and
     * never swap in another list.
     */
    val images = ArrayList<Bitmap>()

    //从U盘获取的水印index
    val imageFiles = ArrayList<ImageFile>()

    var mImageObjectList = ArrayList<ImageObject>()
    var mImageObject: ImageObject? = null
    var waterMark: WaterMark? = null

    /**
     * 是否是境外
     */
    var isFromSD = false

    /**
     * 从本地获取，本地或者U盘
     */
    var isFromLocal = false

    constructor(type: Int) {
        this.type = type
    }

    /**
     * 卸载多个图层
     *
     * @param type
     * @param imageObjectList
     */
    constructor(type: Int, imageObjectList: ArrayList<ImageObject>) {
        this.type = type
        // The list is stored by reference, so later edits by the caller are seen through this
        // event.
        this.mImageObjectList = imageObjectList
    }

    /**
     * 取消或者保存编辑后的bitmap
     *
     * @param type
     * @param images
     * @param imageFiles 带有path和url的水印文件
     */
    constructor(type: Int, images: ArrayList<Bitmap>, imageFiles: ArrayList<ImageFile>, isOverSea: Boolean = true) {
        this.type = type
        this.images.addAll(images)
        this.imageFiles.addAll(imageFiles)
        // isOverSea defaults to true, so a caller that omits it gets isFromSD true. isFromLocal is
        // set only by this constructor.
        isFromSD = isOverSea
        isFromLocal = true
    }

    /**
     * 保存编辑后的bitmap
     *
     * @param type
     * @param images
     * @param waterMarkList 带有name和url的水印信息
     */
    constructor(type: Int, images: ArrayList<Bitmap>, waterMarkList: ArrayList<WaterMark>) {
        this.type = type
        this.images.addAll(images)
        mWatermarkList.addAll(waterMarkList)
    }

    /**
     * 单个图层卸载或者聚焦
     *
     * @param type
     * @param mImageObject
     */
    constructor(type: Int, mImageObject: ImageObject) {
        // Only the single-layer field is set here. mImageObjectList stays an empty list, not null.
        this.type = type
        this.mImageObject = mImageObject
    }

    /**
     * 保存或者取消单个图层
     *
     * @param type
     * @param mImageObject
     * @param waterMark
     */
    constructor(type: Int, mImageObject: ImageObject, waterMark: WaterMark) {
        this.type = type
        this.mImageObject = mImageObject
        this.waterMark = waterMark
    }

    companion object {
        val WATER_MARK_EDIT = 1
        val WATER_MARK_CANCEL = 2
        val WATER_MARK_SAVE = 3
        val WATER_MARK_FOCUS = 4
        val WATER_MARK_FOCUS_CANCEL = 5
        val WATER_MARK_DELETE = 6
        val WATER_MARK_LIST_SHOW = 7
        val WATER_MARK_TO_CAMERA = 8
        val WATER_MARK_TO_BOTTOM_BAR = 9
        val WATER_MARK_ADD_TIP_VISIBLE = 10
        val WATER_MARK_ADD_TIP_GONE = 11
        val WATER_MARK_CANCEL_ADD = 12
    }
}
