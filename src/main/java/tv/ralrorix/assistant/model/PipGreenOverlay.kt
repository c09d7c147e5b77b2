/*
 * Overlay subclass that passes w, h, pw, ph and transform unchanged to Overlay. It adds mutable
 * settings for green filtering, the foreground and background streams, preview state, rotation,
 * scale mode and an optional bitmap background.
 */
package tv.ralrorix.assistant.model

import android.graphics.Bitmap

import com.ralrorix.stream.ISceneRender
import com.ralrorix.stream.Stream
import com.ralrorix.stream.model.View

import tv.ralrorix.lib.entities.model.Overlay

/**
 * 小画中画
 * 尺寸可控制
 */
class PipGreenOverlay(
        w: Float,
        h: Float,
        pw: Float,
        ph: Float,
        transform: FloatArray?,
        var smooth : Int,
        var similarity : Int,
        var useGreenFilter : Boolean) : Overlay(w, h, pw, ph, transform) {
    var rect: ISceneRender.DisplayRect? = null
    var bgStream: Stream? = null    //背景类型 图片类型空
    var mainStream: Stream? = null  //前景类型 mainStream
    var preView: Boolean = false    //是否预览状态
    var degree: Float = 0f                //旋转角度
    /**
     * The scale mode defaults to fit.
     */
    var scaleType: Int = View.SCALE_MODE_FIT    //画面缩放模式
    /**
     * When true, imageBitmap supplies the background and bgStream stays null.
     */
    var bgtypeImage: Boolean = false  //是否图片背景
    var imageBitmap: Bitmap? = null //图片背景
}
