/*
 * Provides the shared base for camera sources bound to one Stream: subclasses implement open and
 * close and may override the control hooks, while this class sizes the preview, queues reusable
 * frame buffers and relays camera events to a single CameraCallback listener. The protected onX
 * helpers post each event through errorHandler, so they deliver nothing until
 * setErrorHandlerWhenNeed supplies a handler; errorCallback and cameraDataCallback instead call
 * the listener directly on the caller's thread. The companion reads the hardware platform property
 * once and offers platform, flavor and Android version checks.
 */
package com.ralrorix.stream.camera

import android.graphics.SurfaceTexture
import android.os.Handler

import com.ralrorix.stream.Hardware
import com.ralrorix.stream.ICamera
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream

import java.util.ArrayList

abstract class RalrorixCamera(val stream: Stream) {
    protected var cameraCallbackListener: CameraCallback? = null
    protected var errorHandler: Handler? = null
    /**
     * Grows by two on every non-USB setCameraParams call and is never reset; in this class it only
     * feeds the log line.
     */
    var bufferIndex = 0
    private val NUM_CAPTURE_CALLBACK_BUFFERS = 2
    /**
     * Holds at most two arrays that persist across setCameraParams calls, each at least
     * width*height*3/2 bytes, which is 1.5 bytes per pixel as in YUV 4:2:0 frames.
     */
    public var buffers = ArrayList<ByteArray>(NUM_CAPTURE_CALLBACK_BUFFERS)
    protected var enableDataCallback = false
    protected var hdmiUseVTCamera = false
    abstract fun open(param : CameraParam?, surface : SurfaceTexture?)
    open fun setCameraParams(param : CameraParam) {}
    open fun setCameraParam(key : String, value : Any) {}
    open fun setVolume(isGain : Boolean, volume : Float) {}
    open fun setVolumePlayState(playState: Int) {}
    open fun manualFocus(x : Float, y : Float, callback: ICamera.OnAutoFocus?) {}
    open fun pause(reset : Boolean) {}
    open fun resume() {}
    open fun setFlashType(param: CameraParam) = false
    open fun release() {}
    abstract fun close()
    open fun seekToBegin() {}
    fun setUseVTCamera(useVT : Boolean) {
        hdmiUseVTCamera = useVT
    }

    fun enableCameraDataCallback(enable : Boolean) {
        enableDataCallback = enable
    }

    public interface CameraCallback {
        fun onPreviewSizeChange(stream : Stream, width : Int, height : Int, interlace: Boolean = false, rotation : Int? = null)
        fun onPreviewFrame(stream : Stream, data : ByteArray?)
        fun onCameraDisabled(stream : Stream)
        fun onDeviceOpenFailure(stream : Stream, error : Int)
        fun onReconnectionFailure(stream: Stream, error : Int)
        fun onCameraAvailable(stream : Stream)
        fun onStreamNoSupport(stream : Stream)
    }

    public fun setOnCameraCallbackListener(l : CameraCallback?) {
        cameraCallbackListener = l
    }

    fun setErrorHandlerWhenNeed(handler : Handler?) {
        errorHandler = handler
    }

    /**
     * Throws RuntimeException when the proxy or its parameters are null. The requested size is
     * passed as both default arguments to getPreferredResolution with size priority, and the !!
     * throws if no resolution comes back. For 1280x720, the preview size is set and "video-size"
     * becomes "1280x720".
     */
    protected fun setCameraParams(cameraProxy : ICameraManager.CameraProxy?, width: Int, height: Int) {
        val param = cameraProxy?.parameters
        if (param == null) {
            throw RuntimeException("set camera param error")
        }

        val sizes = util.mapCameraSizeList2MSizeArray(param.supportedPreviewSizes)
        val defaultSize = MSize(width, height)
        val previewSize = util.getPreferredResolution(sizes, defaultSize, defaultSize, util.PRIORITY_BY_SIZE)!!

        param.setPreviewSize(previewSize.width, previewSize.height)

        param.set("video-size", "${previewSize.width}x${previewSize.height}")

        cameraProxy?.setParameters(param)

        // USB streams get no callback buffers queued here.
        if ((stream != Stream.USB)) {
            for (i in 0 until NUM_CAPTURE_CALLBACK_BUFFERS) {
                bufferIndex++
                L.e("CAMERA_BUFFER", "add buffer index : $bufferIndex")
               // Arrays are allocated until the list holds two. Later calls queue the same arrays
               // again, replacing any that are too small for the preview size.
               if (buffers.size < NUM_CAPTURE_CALLBACK_BUFFERS) {
                    // For 1280x720 this is 1280*720*3/2 = 1382400 bytes.
                    val buf = ByteArray(previewSize.width * previewSize.height * 3 / 2)
                    buffers.add(buf)
                }
                // Only smaller arrays are replaced, so after a switch to a smaller preview the
                // larger array is kept and queued as is.
                if (buffers[i].size < previewSize.width * previewSize.height * 3 / 2) {
                    buffers[i] = ByteArray(previewSize.width * previewSize.height * 3 / 2)
                }
                val buf = buffers[i]
                cameraProxy?.addCallbackBuffer(buf)
            }
        }
    }

    /**
     * The listener is read when the posted runnable runs, not at post time, so a listener swapped
     * in between receives the event; with a null errorHandler the event is dropped. The six
     * helpers below follow the same pattern.
     */
    protected fun onPreviewSizeChange(stream : Stream, width : Int, height : Int, interlace : Boolean = false, rotation : Int? = null) {
        errorHandler?.post {
            cameraCallbackListener?.onPreviewSizeChange(stream, width, height, interlace, rotation)
        }
    }

    protected fun onPreviewFrame(stream : Stream, data : ByteArray?) {
        errorHandler?.post {
            cameraCallbackListener?.onPreviewFrame(stream, data)
        }
    }

    protected fun onCameraDisabled(stream : Stream) {
        errorHandler?.post {
            cameraCallbackListener?.onCameraDisabled(stream)
        }
    }

    protected fun onDeviceOpenFailure(stream: Stream, error : Int) {
        errorHandler?.post {
            cameraCallbackListener?.onDeviceOpenFailure(stream, error)
        }
    }

    protected fun onReconnectionFailure(stream: Stream, error : Int) {
        errorHandler?.post {
            cameraCallbackListener?.onReconnectionFailure(stream, error)
        }
    }

    protected fun onCameraAvailable(stream : Stream) {
        errorHandler?.post {
            cameraCallbackListener?.onCameraAvailable(stream)
        }
    }

    protected fun onStreamNoSupport(stream : Stream) {
        errorHandler?.post {
            cameraCallbackListener?.onStreamNoSupport(stream)
        }
    }

    /**
     * Unlike the onX helpers, these call the listener synchronously without errorHandler. cameraId
     * and mgr are ignored, and fixed codes 4 and 5 are passed instead.
     */
    protected val errorCallback = object : ICameraManager.CameraOpenErrorCallback {
        override fun onCameraDisabled(cameraId: Int) {
            cameraCallbackListener?.onCameraDisabled(stream)
        }

        override fun onDeviceOpenFailure(cameraId: Int) {
            cameraCallbackListener?.onDeviceOpenFailure(stream, 4)
        }

        override fun onReconnectionFailure(mgr: ICameraManager) {
            cameraCallbackListener?.onReconnectionFailure(stream, 5)
        }
    }

    /**
     * Frames reach the listener on the camera manager's callback thread. A null frame is neither
     * delivered nor requeued.
     */
    protected val cameraDataCallback = object : ICameraManager.CameraPreviewDataCallback {
        override fun onPreviewFrame(data: ByteArray?, camera: ICameraManager.CameraProxy?) {
            if (data != null) {
                cameraCallbackListener?.onPreviewFrame(stream, data)
                // hand the buffer back to the camera for reuse
                camera?.addCallbackBuffer(data)
            }
        }
    }

    companion object {
        val CAMERA_ERROR_NO_SUPPORT = -1       //not support ralrorixCamera
        val CAMERA_ERROR_OPEN_FAILED = -2      //ralrorixCamera.open return error
        val CAMERA_ERROR_SETPARAM_FAILED = -3  //camera.setParameters return error
        val CAMERA_ERROR_NO_CAMERA = -4        //no ralrorixCamera connect
        val CAMERA_ERROR_USB_UNCONNECTED = -5  //usb cable must be connected
        val CAMERA_ERROR_USB_NODEVICE = -6     //in usb-model no external device detect
        val CAMERA_ERROR_LANE_LIMIT = -7       //lane num limit
        /**
         * Mutable through setFlvor; isYolo reads it on each call, so it follows the latest value.
         */
        var FLAVOR = "ralrorix"
        /**
         * Read once when the companion is initialised; later changes to the property are not seen.
         */
        val HARDWARE_PLATFORM = SystemPropertiesProxy.get(Hardware.SYSTEM_PLATFORM_TYPE)
        fun setFlvor(flavor : String) {
            FLAVOR = flavor
        }

        /**
         * True when any of the three vendor checks matches, so for example an SC600_NA platform
         * counts through isQuectel.
         */
        fun isFSQ625(): Boolean =
            isSimcom() || isFibcom() || isQuectel()

        fun isSimcom(): Boolean =
            HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_SIMCOM

        fun isFibcom(): Boolean =
            (HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_FIBOCOM
                    || HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_FIBOCOM_NA)

        fun isQuectel(): Boolean =
            HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_SC60
                    || HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_SC600_EM
                    || HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_SC600_NA

        fun isSc60(): Boolean =
            HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_SC60

        fun isSc600EM(): Boolean =
            HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_SC600_EM

        fun isSc600NA(): Boolean =
            HARDWARE_PLATFORM == Hardware.SYSTEM_PLATFORM_SC600_NA

        /**
         * Exact API level match: only Android 9 (API 28) passes, not later releases; isAndroid7
         * likewise accepts only API 25.
         */
        fun isAndroid9(): Boolean =
            android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P

        fun isAndroid7(): Boolean =
            android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1

        fun isYolo(): Boolean =
            FLAVOR.contains("yolo")

        /**
         * Substring match instead of equality, so any platform value containing
         * SYSTEM_PLATFORM_SC660_MAX passes.
         */
        fun isSc66Business(): Boolean =
            HARDWARE_PLATFORM.contains(Hardware.SYSTEM_PLATFORM_SC660_MAX)
    }
}
