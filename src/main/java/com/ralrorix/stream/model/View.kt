/*
 * Describes a drawing region: each instance draws a unique id from one shared atomic counter when
 * built, setRegion stores its area by center and size, and setViewPort stores the target pixel
 * size. Mutable fields add rotation, flips, fit mode and style, and companion constants group type
 * codes, scale modes, surface ids and scroll types.
 */
package com.ralrorix.stream.model

import java.util.concurrent.atomic.AtomicInteger

/**
 * 渲染绘制的区域，对应流
 *
 * 0－stream
 * 1-caption
 */
open class View() {

    companion object {
        var VIEWID = AtomicInteger()
        val VIEW_TYPE_STREAM=0
        val VIEW_TYPE_CAPTION=1
        val VIEW_TYPE_STICKER=2
        val SCALE_MODE_FIT = 0
        val SCALE_MODE_CROP = 1
        val ID_NOSIGNAL = -1  // 无信号
        val ID_LOADING = -2   // 加载中
        val ENCODE_SURFACE_ID = -10
        val OFFSCREEN_SURFACE_ID = -11
        val OUTPUT_SURFACE_ID = -12
        val NONE_SURFACE_ID = -20
        val CAPTION_SCROLL_TYPE_NONE = 0
        val CAPTION_SCROLL_TYPE_ONCE = 1
        val CAPTION_SCROLL_TYPE_REPEAT = 2
    }

    /**
     * Incremented before it is read, so the first View gets 1, the next 2, even across threads.
     */
    val id: Int = VIEWID.incrementAndGet()
    var surfaceId: Int = 0 // 指定绘制表面

    var cx = 0f  //中心点
    var cy = 0f
    var w = 0f //宽,高
    var h = 0f
    var type: Int = 0
    var viewWidth = 0
    var viewHeight = 0

    var rotation = 0f

    // style
    var border: Int = 0
    var shadows = 0f
    var highlights = 0f
    /**
     * 字幕开始播放时间
     */
    var time: Long = 0L
    var verticalFlip = false
    var horizontalFlip = false
    var fitMode = SCALE_MODE_CROP



    fun setRegion(cx: Float, cy: Float, w: Float, h: Float) {
        this.cx = cx
        this.cy = cy
        this.w = w
        this.h = h
    }

    fun setViewPort(width: Int, height: Int) {
        this.viewWidth = width
        this.viewHeight = height
    }


}
