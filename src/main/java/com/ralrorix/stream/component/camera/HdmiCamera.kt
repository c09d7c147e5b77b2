/*
 * Opens an HDMI input as the camera for one stream. open takes the resolution reported for stream
 * 0 or for any other stream, reports a disabled or unsupported input to the listener, and
 * announces the preview size. It then opens the device through CameraHolder, applies the
 * base-class parameters, and starts preview on a texture or into callback buffers. Failures reach
 * the listener as onDeviceOpenFailure codes 1 to 4 instead of exceptions. close undoes open using
 * the cameraId stored by the last open.
 */
package com.ralrorix.stream.component.camera

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.ralrorix.stream.Stream
import com.ralrorix.stream.utils.L

class HdmiCamera(stream: Stream) : RalrorixCamera(stream) {
    private var mPreViewWidth = 0
    private var mPreViewHeight = 0
    private var cameraProxy: ICameraManager.CameraProxy? = null
    /**
     * Built on the constructing thread's Looper, so the object must be created on a thread that
     * has one; the same handler is passed to the camera open and to the preview-data callback
     * registration.
     */
    val cameraHandler: Handler = object : Handler(Looper.myLooper()) {}
    private var cameraId = 0

    override fun open(param: CameraParam?, surface: SurfaceTexture?) {
        val resolution =
                if (stream.streamId == 0) CameraUtil.getHdmi1Resolution() else CameraUtil.getHdmi2Resolution()


        if (!resolution.isEnable) {
            Log.d("signalTest", "XXX  !resolution.isEnable")
            cameraCallbackListener?.onCameraDisabled(stream)
            return
        }

        // Stream 1 rejects progressive 1920x1080 above 30 fps with code 1 before touching the
        // device; interlaced input, or 30 fps at that size, passes this check.
        if (stream.streamId == 1 && resolution.width == 1920
                && resolution.height == 1080 && !resolution.interlace&&resolution.fps>30){
            cameraCallbackListener?.onDeviceOpenFailure(stream, 1)
            return
        }

        // Sent before the device opens, so the listener hears the size even when opening then
        // fails.
        cameraCallbackListener?.onPreviewSizeChange(stream, resolution.width, resolution.height, 0,resolution.interlace)


        try {

            mPreViewWidth = resolution.width
            mPreViewHeight = resolution.height
            cameraId = resolution.cameraId
            cameraProxy = CameraHolder.instance().open(cameraHandler,
                    cameraId,errorCallback)
        } catch (e: RuntimeException) {
            Log.d("signalTest", e.toString())
            e.printStackTrace()
            cameraCallbackListener?.onDeviceOpenFailure(stream, 2)
            cameraProxy = null
            return
        }

        // A null proxy here reports code 4.
        if (cameraProxy != null) {
            try {
                L.d("hdmiresolution", " isEable   :   ${resolution.isEnable}  +  width  :     ${resolution.width} +   height   :  ${resolution.height} ")
                // Throws when parameters are unavailable or no supported preview size is chosen;
                // both cases surface as code 3 and preview is not started.
                setCameraParams(cameraProxy,resolution.width,resolution.height)
            } catch (e: RuntimeException) {
                cameraCallbackListener?.onDeviceOpenFailure(stream, 3)
                return
            }
            // With a texture, frames go to it; without one, they arrive through cameraDataCallback
            // into the buffers queued by setCameraParams.
            if (surface!=null){
                cameraProxy?.setPreviewTexture(surface)
            }else{
                cameraProxy?.setPreviewDataCallbackWithBuffer(cameraHandler,cameraDataCallback)
            }

            cameraProxy?.startPreview()
            L.d("signaltest", " cameraProxy?.startPreview()")

        } else {
            cameraCallbackListener?.onDeviceOpenFailure(stream, 4)
            L.d("signaltest", "cameraProxy is null")
        }
    }

    override fun close() {
        cameraProxy?.setPreviewTexture(null)
        cameraProxy?.stopPreview()
        CameraHolder.instance().release(cameraId)
    }
}
