/*
 * Declares the rendering contract for composing streams, picture-in-picture, stickers, backgrounds
 * and filters into scenes, plus mirroring and per-surface renderer pause and resume. Most add
 * calls return an Int, and the matching remove, hide and fit-mode calls take a sceneId Int. The
 * interface itself gives those numbers no meaning.
 */
package com.ralrorix.stream

import android.graphics.Bitmap

import com.ralrorix.stream.model.GreenFilter
import com.ralrorix.stream.model.View

interface ISceneRender {
    /**
     * Placement is given by a centre point and a size, together with the size of the parent that
     * the rect is measured against.
     */
    class DisplayRect(val centerX:Int, val centerY:Int,
                      val width:Int, val height:Int,
                      val parentWidth:Int, val parentHeight:Int){
        /**
         * Rotation is not a constructor argument, so it stays 0 unless assigned after the rect is
         * built.
         */
        var rotation:Float = 0.0f
    }

    fun addStream(stream: Stream, rect: DisplayRect?= null):Int
    fun removeStream(sceneId:Int):Int

    fun setStreamRotation(stream: Stream, rotation: Float):Boolean
    fun setStreamHorizontalMirror(stream: Stream):Boolean
    /**
     * Kotlin prefers the overload that needs no defaults, so a call with only a stream binds to
     * the one-argument version above, and this default is never used by such a call.
     */
    fun setStreamHorizontalMirror(stream: Stream, isHorizontal:Boolean = false):Boolean
    fun setStreamVerticalMirror(stream: Stream):Boolean
    fun setStreamVerticalMirror(stream: Stream, isVertical:Boolean = false):Boolean
    fun bindOptionSurface(surfaceId:Int)


    fun removeBackground(sceneId: Int): Int
    fun setBackgroundImage(background: Bitmap): Int
    fun setSpecialBackground(special:Int,image:Bitmap)

    fun pauseRenderer(surfaceId:Int)
    fun resumeRenderer(surfaceId:Int)

    fun addMultiStream(left: Stream, right: Stream,rotation:Float):Int
    fun removeMultiStream(sceneId:Int):Int
    fun setMultiStreamRotation(rotation: Float)

    fun addPip(main:Stream,pip:Stream, rect:DisplayRect,fitmode:Int = View.SCALE_MODE_FIT):Int
    fun addPip(main:Bitmap, pip:Stream, rect:DisplayRect,fitmode:Int = View.SCALE_MODE_FIT):Int
    fun removePip(sceneId:Int):Int
    fun hidePip(sceneId:Int):Int
    fun setPipFitMode(sceneId:Int,fitmode:Int):Int

    fun setPIPStreamHorizontalMirror(stream:Stream,isHorizontal:Boolean = false):Boolean
    fun setPIPStreamVerticalMirror(stream:Stream,isVertical: Boolean = false):Boolean
    fun setSurfaceHorizontalMirror(): Boolean
    fun setSurfaceHorizontalMirror(isHorizontal: Boolean = false): Boolean
    fun setSurfaceVerticalMirror(): Boolean
    fun setSurfaceVerticalMirror(isVertical: Boolean = false): Boolean

    fun addSticker(image:Bitmap,rect:DisplayRect,isCaption:Boolean = false,scrollType:Int = View.CAPTION_SCROLL_TYPE_NONE):Int
    fun hideSticker(sceneId:Int):Int
    fun removeSticker(sceneId:Int):Int

    fun addBeautyFilter(sceneId:Int?,beauty:Int):Int
    fun addGreenFilter(sceneId:Int,smooth:Float,similarity:Float,spill:Float,mask:Int = GreenFilter.MASK_GREEN):Int
    fun setGreenKeyMode(mask:Int,smooth:Float,similarity:Float,spill:Float):Int
    fun removeFilter(filterId :Int):Int
}
