/*
 * Turns ICamera calls into named request messages for the module identified by moduleId. Each
 * setter builds a payload: a CameraParam carrying the stream, a FocusParam, or an IntWrapper
 * around the raw int. It hands that payload to sendRequestMessage, which posts a runnable to
 * ralrorixSender, so the router is called later on that handler's thread. Setters return 0 at
 * once, before the request has even reached the router. setOnAutoFocusListener must run before
 * setFocus(fx, fy, w, h) for a listener to travel with that request.
 */
package com.ralrorix.stream.control

import android.graphics.Point
import android.os.Handler

import com.ralrorix.stream.ICamera
import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.CameraParam
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.FocusParam
import com.ralrorix.stream.utils.IntWrapper

internal class CameraProxy(private val router: IMessageRouter, private val ralrorixSender: Handler, private val moduleId: Int) :
    ICamera {
    /**
     * One callback instance is shared by every request this proxy sends; its onResult ignores the
     * result, so callers learn nothing beyond the immediate 0.
     */
    private val MESSAGE_CALLBACK = object : IMessageRouter.MessageCallback{
        override fun onResult(result: Any?) {

        }
    }

    override fun switchLight(stream: Stream): ICamera.FlashType {
        return ICamera.FlashType.AUTO
    }

    override fun setLight(stream: Stream, flashType: ICamera.FlashType): Int {
        // flashType.type is the only value set for "setCameraFlash"; other CameraParam fields keep
        // whatever CameraParam's constructor gives them.
        val param = CameraParam(stream)
        param.flashType = flashType.type
        sendRequestMessage("setCameraFlash", param)
        return 0
    }

    override fun setZoom(stream: Stream, zoom: Float): Int {
        // The Float zoom, setFocusMode and setExposureCompensationRatio all send "setCameraParam",
        // each filling a different CameraParam field.
        var param = CameraParam(stream)
        param.zoomRatio = zoom
        sendRequestMessage("setCameraParam", param)
        return 0
    }

    override fun setWhiteBlance(stream: Stream, white: Int): Int {
        // Here and in the other IntWrapper setters the stream argument is not sent; only the int
        // reaches the router, keyed by the request name.
        sendRequestMessage("setWhiteBlance", IntWrapper(white))
        return 0
    }

    override fun autoWhiteBlance(stream: Stream, auto: Int): Int {
        sendRequestMessage("autoWhiteBlance", IntWrapper(auto))
        return 0
    }

    override fun setBrightnesss(stream: Stream, brightnesss: Int): Int {
        sendRequestMessage("setBrightnesss", IntWrapper(brightnesss))
        return 0
    }

    override fun setSharpness(stream: Stream, sharpness: Int): Int {
        sendRequestMessage("setSharpness", IntWrapper(sharpness))
        return 0
    }

    override fun setContrast(stream: Stream, contrast: Int): Int {
        sendRequestMessage("setContrast", IntWrapper(contrast))
        return 0
    }

    override fun setSaturation(stream: Stream, saturation: Int): Int {
        sendRequestMessage("setSaturation", IntWrapper(saturation))
        return 0
    }

    override fun setTwinkle(stream: Stream, saturation: Int): Int {
        sendRequestMessage("setTwinkle", IntWrapper(saturation))
        return 0
    }

    override fun setBacklight(stream: Stream, saturation: Int): Int {
        sendRequestMessage("setBacklight", IntWrapper(saturation))
        return 0
    }

    override fun setImageStable(stream: Stream, saturation: Int): Int {
        sendRequestMessage("setImageStable", IntWrapper(saturation))
        return 0
    }

    override fun setExpAutoMode(stream: Stream, exp: Int): Int {
        sendRequestMessage("setExpAutoMode", IntWrapper(exp))
        return 0
    }

    override fun setExpAutoPriority(stream: Stream, expAuto: Int): Int {
        sendRequestMessage("setExpAutoPriority", IntWrapper(expAuto))
        return 0
    }

    override fun setFocusDistances(stream: Stream, focusDistances: Int): Int {
        sendRequestMessage("setFocusDistances", IntWrapper(focusDistances))
        return 0
    }

    override fun setAutoFocusMode(stream: Stream, autoFocusMode: Int): Int {
        sendRequestMessage("setAutoFocusMode", IntWrapper(autoFocusMode))
        return 0
    }

    /**
     * This Int overload sends "setZoom" with a bare IntWrapper, unlike the Float overload, which
     * sends zoomRatio inside a CameraParam under "setCameraParam".
     */
    override fun setZoom(stream: Stream, zoom: Int): Int
    {
        sendRequestMessage("setZoom", IntWrapper(zoom))
        return 0
    }

    override fun setFocus(stream: Stream, focus: Point): Int {
        return 0
    }

    override fun setFocus(stream: Stream, fx: Float, fy: Float, w: Int, h: Int): Int {
        // The current focusListener reference goes into FocusParam now; setting a different
        // listener afterwards does not change this queued request.
        val param = FocusParam(stream, fx, fy, w, h, focusListener)
        sendRequestMessage("setCameraFocus", param)
        return 0
    }

    /**
     * 设置聚焦模式
     */
    override fun setFocusMode(stream: Stream, mode: Int) {
        val param = CameraParam(stream)
        param.focusMode = mode
        sendRequestMessage("setCameraParam", param)
    }

    /**
     * Null until setOnAutoFocusListener is called, and then passed as null into FocusParam.
     */
    private var focusListener: ICamera.OnAutoFocus? = null
    override fun setOnAutoFocusListener(onAutoFocus: ICamera.OnAutoFocus?) {
        this.focusListener = onAutoFocus
    }

    /**
     * 设置曝光补偿
     */
    override fun setExposureCompensationRatio(stream: Stream, exposure: Float): Int {
        val param = CameraParam(stream)
        param.exposureCompensationRatio = exposure
        sendRequestMessage("setCameraParam", param)
        return 0
    }

    /**
     * Requests are posted to ralrorixSender rather than sent directly. They run on that handler's
     * thread in call order, and the caller never waits on the router.
     */
    private fun sendRequestMessage(request: String, args: Any) {
        // post's Boolean result is ignored, so if the handler's looper has quit the request is
        // dropped while the caller still gets 0.
        ralrorixSender.post(object : Runnable {
            override fun run() {
                router.sendMessageWithCallback(
                    IMessageRouter.EventMessage(
                        request,
                        moduleId,
                        args
                    ), MESSAGE_CALLBACK
                )
            }
        })
    }
}
