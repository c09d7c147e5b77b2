/*
 * Shared base for stream cameras: subclasses implement open and close, and call setCameraParams to
 * choose a preview size, set focus and queue two reusable NV21 callback buffers on the proxy. The
 * two protected callback objects translate camera-manager events into CameraCallback calls tagged
 * with this stream, so one registered listener receives frames, size changes and failures. Every
 * report goes through a null-safe call on the listener, so it must be set before open or those
 * reports are dropped.
 */
package com.ralrorix.stream.component.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log

import com.ralrorix.stream.ICamera
import com.ralrorix.stream.Stream
import com.ralrorix.stream.utils.MSize
import com.ralrorix.stream.utils.util

abstract class RalrorixCamera(val stream: Stream) {
    protected var cameraCallbackListener: CameraCallback? = null
    private val NUM_CAPTURE_CALLBACK_BUFFERS = 2
    /**
     * Kept across opens so the same arrays can be requeued to a new proxy; each is replaced only
     * when the preview size changes.
     */
    var buffers = ArrayList<ByteArray>(NUM_CAPTURE_CALLBACK_BUFFERS)
    var bufferIndex = 0

    abstract fun open(param: CameraParam?, surface: SurfaceTexture?)

    abstract fun close()

    open fun manualFocus(x: Float, y: Float, callback: ICamera.OnAutoFocus?) {}

    open fun setFlashType(param: CameraParam): Boolean = false

    fun setOnCameraCallbackListener(l: CameraCallback) {
        cameraCallbackListener = l
    }

    interface CameraCallback {
        fun onPreviewFrame(stream: Stream, data: ByteArray?)

        /**
         * rotation and interlace describe the incoming frames; the HDMI camera passes rotation 0.
         */
        fun onPreviewSizeChange(stream: Stream, width: Int, height: Int, rotation: Int,interlace:Boolean = false)

        fun onDeviceOpenFailure(stream: Stream, error: Int)

        fun onReconnectionFailure(stream: Stream, error: Int)

        fun onCameraDisabled(stream: Stream)
    }

    protected fun setCameraParams(cameraProxy: ICameraManager.CameraProxy?, width: Int, height: Int){
        val cameraParams: Camera.Parameters? = if (cameraProxy != null) cameraProxy.parameters else null;
        if (cameraParams == null) {
            throw  RuntimeException("set camera param error")
        }
        val appPriority = util.PRIORITY_BY_SIZE
        val cameraSizes = util.mapCameraSizeList2MSizeArray(cameraParams.supportedPreviewSizes)
        val appPreviewSize = MSize(width, height)
        // The requested size is passed twice, together with size priority, to pick from the
        // supported preview sizes; a null result aborts with an exception that open turns into a
        // failure code.
        val finalPreviewSize = util.getPreferredResolution(cameraSizes, appPreviewSize, appPreviewSize, appPriority)
        if (finalPreviewSize == null) {
            throw NullPointerException()
        }
        cameraParams.setPreviewSize(finalPreviewSize.width, finalPreviewSize.height)
        // Continuous-video focus is set only when the device lists it; otherwise the current focus
        // mode is kept.
        if (cameraParams.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            cameraParams.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }
        if (null != cameraProxy) {
            // Size and focus are written back in one parameters update, before any buffer is
            // queued.
            cameraProxy.parameters = cameraParams
        }
        for (i in 0 until NUM_CAPTURE_CALLBACK_BUFFERS) {
            bufferIndex++
            Log.e("CAMERA_BUFFER", "add buffer index : " + bufferIndex)
            // Arrays are created while fewer than two exist; later calls requeue the same arrays
            // unless their size no longer matches the preview size. bufferIndex only feeds the log.
            // NV21 frame: 12 bits per pixel
            val bufferSize = finalPreviewSize.width * finalPreviewSize.height * 3 / 2
            // For 1920x1080 each buffer is 1920*1080*3/2 = 3110400 bytes.
            if(buffers.size < NUM_CAPTURE_CALLBACK_BUFFERS) {
                val byteArray = ByteArray(bufferSize)
                buffers.add(byteArray)
            } else if (buffers[i].size != bufferSize) {
                buffers[i] = ByteArray(bufferSize)
            }
            cameraProxy?.addCallbackBuffer(buffers[i])
        }
    }

    /**
     * Maps manager-level events to the stream listener: a disabled camera stays onCameraDisabled,
     * while open and reconnection failures both arrive as onReconnectionFailure, with codes 4 and
     * 5.
     */
    protected val errorCallback: ICameraManager.CameraOpenErrorCallback = object : ICameraManager.CameraOpenErrorCallback {
        override fun onCameraDisabled(cameraId: Int) {
            cameraCallbackListener?.onCameraDisabled(stream)
        }

        override fun onDeviceOpenFailure(cameraId: Int) {
            cameraCallbackListener?.onReconnectionFailure(stream,4)
        }

        override fun onReconnectionFailure(mgr: ICameraManager) {
            cameraCallbackListener?.onReconnectionFailure(stream,5)

        }
    }

    /**
     * Forwards each frame as delivered, with this stream attached; data may be null.
     */
    protected val cameraDataCallback: ICameraManager.CameraPreviewDataCallback = object : ICameraManager.CameraPreviewDataCallback {
        override fun onPreviewFrame(data: ByteArray?, camera: ICameraManager.CameraProxy?) {
            cameraCallbackListener?.onPreviewFrame(stream, data)
        }
    }

}
