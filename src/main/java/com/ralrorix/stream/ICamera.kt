/*
 * Declares per-stream camera controls for exposure, white balance, image tuning, focus, zoom and
 * flash, each taking the target Stream first. Most setters return an Int result, but setFocusMode
 * returns nothing.
 */
package com.ralrorix.stream

import android.graphics.Point

interface ICamera {

    fun setExposureCompensationRatio(stream:Stream, exposure:Float):Int

    fun setExpAutoMode(stream:Stream, exp:Int):Int

    fun setExpAutoPriority(stream:Stream, expAuto:Int):Int

    fun setWhiteBlance(stream:Stream, white:Int):Int

    fun autoWhiteBlance(stream:Stream, auto:Int):Int

    fun setImageStable(stream:Stream, saturation:Int) :Int

    fun setTwinkle(stream:Stream, saturation:Int):Int

    fun setBrightnesss(stream:Stream, brightnesss:Int):Int

    fun setSaturation(stream:Stream, saturation:Int) :Int

    fun setSharpness(stream:Stream, sharpness:Int) :Int

    fun setBacklight(stream:Stream, saturation:Int):Int

    fun setContrast(stream:Stream, contrast:Int) :Int

    fun setFocus(stream:Stream, focus:Point):Int

    fun setFocusDistances(stream:Stream, focusDistances: Int):Int

    fun setFocusMode(stream:Stream, mode: Int)

    fun setAutoFocusMode(stream:Stream, autoFocusMode: Int):Int

    fun setZoom(stream:Stream, zoom: Int):Int

    fun setZoom(stream:Stream, zoom: Float):Int

    fun setLight(stream:Stream, flashType: FlashType):Int

    /**
     * Returns a FlashType instead of the Int result the setters use.
     */
    fun switchLight(stream:Stream): FlashType

    fun setFocus(stream:Stream, fx: Float, fy: Float, w:Int, h:Int):Int

    fun setOnAutoFocusListener(onAutoFocus: OnAutoFocus?)
     /**
      * Each flash mode carries a lowercase string in type; for example, TORCH.type is "torch".
      */
     enum class FlashType(val type:String) {
         OFF("off"), ON("on"), AUTO("auto"), TORCH("torch")
     }


    /**
     * This is the callback passed to setOnAutoFocusListener, and success reports the outcome of an
     * autofocus attempt.
     */
    interface OnAutoFocus {
        fun onAutoFocus(success: Boolean)
    }
}
