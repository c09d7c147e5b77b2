/*
 * Watermark notification made of an int type from twelve companion constants plus a payload that
 * depends on the constructor. The payload is one ImageObject (optionally with its WaterMark), a
 * list of ImageObjects, or bitmaps paired with either watermarks or image files. Fields a
 * constructor does not set keep their defaults, which are empty lists or null. Only the last
 * constructor sets isFromLocal, so it is true only for events built with image files.
 */
package tv.ralrorix.lib.event

import android.graphics.Bitmap

import tv.ralrorix.lib.entities.model.WaterMark
import tv.ralrorix.lib.widget.filefilter.entity.ImageFile
import tv.ralrorix.lib.widget.turboimageview.ImageObject

/**
 * 增加修改删除水印的通知类
 */
class WaterMarkEvent {

    /**
     * The list constructor replaces this reference, so the event shares the caller's list object.
     */
    var mImageObjectList = ArrayList<ImageObject>()
    var mImageObject: ImageObject? = null
    /**
     * Unlike mImageObjectList, this list and the two below are filled with addAll, so later
     * changes to the passed lists do not reach the event.
     */
    var mWatermarkList = ArrayList<WaterMark>()
    var waterMark: WaterMark? = null
    val images: ArrayList<Bitmap> = ArrayList<Bitmap>()
    val imageFiles: ArrayList<ImageFile> = ArrayList<ImageFile>()
    var type: Int
    /**
     * 图片来源是来自 本地库，为true
     */
    var isFromLocal: Boolean = false

    companion object {
        // 水印图片编辑完成
        val WATER_MARK_EDIT = 1

        // 取消水印处理
        val WATER_MARK_CANCEL = 2

        // 保存水印图片
        val WATER_MARK_SAVE = 3

        // 水印的选中
        val WATER_MARK_FOCUS = 4

        // 水印的取消选中
        val WATER_MARK_FOCUS_CANCEL = 5

        // 水印删除
        val WATER_MARK_DELETE = 6

        // 水印列表弹出显示
        val WATER_MARK_LIST_SHOW = 7


        // 水印转到相机
        val WATER_MARK_TO_CAMERA = 8

        // 水印编辑底部出现
        val WATER_MARK_TO_BOTTOM_BAR = 9

        // 水印添加提示显示
        val WATER_MARK_ADD_TIP_VISIBLE = 10

        // 水印添加提示隐藏
        val WATER_MARK_ADD_TIP_GONE = 11

        // 取消添加
        val WATER_MARK_CANCEL_ADD = 12
    }

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, mImageObject: ImageObject) {
        this.type = type
        this.mImageObject = mImageObject
    }

    constructor(type: Int, mImageObject: ImageObject, waterMark: WaterMark) {
        this.type = type
        this.mImageObject = mImageObject
        this.waterMark = waterMark
    }

    constructor(type: Int, imageObjectList: ArrayList<ImageObject>) {
        this.type = type
        mImageObjectList = imageObjectList
    }

    constructor(type: Int, images: ArrayList<Bitmap>, waterMarkList: ArrayList<WaterMark>) {
        this.type = type
        this.images.addAll(images)
        mWatermarkList.addAll(waterMarkList)
    }

    // 图片来自本地库，isFromLocal 总为 true
    constructor(type: Int, images: ArrayList<Bitmap>, imageFiles: ArrayList<ImageFile>,
                isOverSea: Boolean = true) {
        // Setting isFromLocal is what separates this constructor from the bitmap-and-watermark
        // one, which has the same first two parameters.
        this.type = type
        this.images.addAll(images)
        this.imageFiles.addAll(imageFiles)
        this.isFromLocal = true
    }

}
