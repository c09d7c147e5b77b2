/*
 * Opens an HDMI or USB camera for this stream and runs its preview. open picks a resolution and
 * camera id per stream, rejects sizes missing from supportHdmiResolution, opens the camera through
 * CameraHolder, applies parameters, attaches the texture and starts preview. Each failure reports
 * through onCameraDisabled or onDeviceOpenFailure with an error code and returns early.
 * cameraProxy and cameraId carry the opened camera from open to setCameraParam and close.
 */
package com.ralrorix.stream.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import java.io.IOException

/**
 * HdmiCamera 是指以 YUV 数据形式出现的 HDMI 视音频流
 * 注意，其中 usb_camera 也算入 Hdmi 视音频流，即 Stream 为 USB 的实例
*/
class HdmiCamera(stream: Stream) : RalrorixCamera(stream) {
    private var cameraProxy: ICameraManager.CameraProxy? = null
    private var mPreViewWidth = 0
    private var mPreViewHeight = 0
    private var saved = false
    private var cameraId = 0

    private val DEFAULT_WIDTH = 1280
    private val DEFAULT_HEIGHT = 720

    /**
     * Equality and hash use width and height only, so a new instance matches a list entry in
     * isValidResolution; for example, 1280x720 hashes to 1280*31+720 = 40400.
     */
    inner class PreviewSize(val width: Int, val height: Int) {
        override fun equals(other: Any?) =
            if (other is PreviewSize) other.width == width && other.height == height else false

        override fun hashCode() = width * 31 + height
    }

    /**
     * This is the only list isValidResolution checks, so open rejects any size not added in init.
     */
    private val supportHdmiResolution = ArrayList<PreviewSize>()

    init {
        supportHdmiResolution.add(PreviewSize(1920, 1080))
        supportHdmiResolution.add(PreviewSize(1280, 720))
        supportHdmiResolution.add(PreviewSize(720, 576))
        supportHdmiResolution.add(PreviewSize(720, 480))
    }


    /**
     * With a null param this gives 1280x720, which is in the supported list.
     */
    private fun generateDefaultResolution(param: CameraParam?) = CameraUtil.Resolution(
        param?.preViewWidth ?: DEFAULT_WIDTH, param?.preViewHeight ?: DEFAULT_HEIGHT
    )

    override fun open(param: CameraParam?, surface: SurfaceTexture?) {
        // A stream other than HDMI0, HDMI1 or USB gets a disabled 0x0 resolution. That fails the
        // size check below, so onCameraDisabled fires before isEnable is read.
        val resolution: CameraUtil.Resolution = when(stream) {
            Stream.HDMI0 -> when {
                isFSQ625() -> CameraUtil.getHdmi1Resolution()
                else -> generateDefaultResolution(param)
            }.apply {
                if (isSc66Business()) {
                    //SC66的业务模式，HDMI0对应cameraId==0
                    cameraId = 0
                }
                if (hdmiUseVTCamera) {
                    //VT设备的cameraId需加4
                    cameraId += 4
                }
            }
            Stream.HDMI1 -> when {
                isFSQ625() -> CameraUtil.getHdmi2Resolution()
                else -> generateDefaultResolution(param)
            }.apply {
                if (isSc66Business()) {
                    //SC66的业务模式，HDMI1对应cameraId==1
                    cameraId = 1
                }
                if (hdmiUseVTCamera) {
                    //VT设备的cameraId需加4
                    cameraId += 4
                }
            }
            Stream.USB -> generateDefaultResolution(param).apply {
                cameraId = CameraHolder.CAMERA_USB_ID
            }
            else -> CameraUtil.Resolution(
                width = 0,
                height = 0,
                isEnable = false
            )
        }.apply {
            // apply is inline, so this return leaves open itself.
            if (!isValidResolution(width, height)) {
                onCameraDisabled(stream)
                return
            }
        }

        if (!resolution.isEnable) {
            L.d("CAMERA_PREVIEW", "$stream hdmi open  but not enable")
            onCameraDisabled(stream)
            return
        }

        //如果是HDMI1的1080p 的60帧需要获取光路数
        if (stream == Stream.HDMI1 && (isFibcom() || isSimcom()) &&
            resolution.width == 1920 && resolution.height == 1080 &&
            !resolution.interlace && resolution.fps > 30
        ) {
            // Only an HDMI1 progressive 1920x1080 source above 30 fps on isFibcom or isSimcom is
            // rejected here; interlaced 1080 or 30 fps passes.
            L.d("CAMERA_PREVIEW", "$stream hdmi not support ....")
            onDeviceOpenFailure(stream, CAMERA_ERROR_LANE_LIMIT)
            return
        }

        // Listeners get the size before the camera opens, so they hear it even when the open below
        // fails.
        onPreviewSizeChange(stream, resolution.width, resolution.height, resolution.interlace)
        try {
            mPreViewWidth = resolution.width
            mPreViewHeight = resolution.height
            // The stored id is what close later passes to CameraHolder.release.
            cameraId = resolution.cameraId
            cameraProxy = CameraHolder.instance().open(errorHandler, cameraId, errorCallback)
            L.d("CAMERA_PREVIEW", "HDMI Camera : $stream real camera  open :  ${resolution.cameraId} ")
        } catch (e: RuntimeException) {
            L.d("CAMERA_PREVIEW", "$stream hdmi open  error $e")
            e.printStackTrace()
            onDeviceOpenFailure(stream, CAMERA_ERROR_OPEN_FAILED)
            return
        } catch (e: IOException) {
            e.printStackTrace()
            onDeviceOpenFailure(stream, CAMERA_ERROR_OPEN_FAILED)
            return
        }
        // A return inside this block also leaves open. A null proxy after a normal open reports
        // CAMERA_ERROR_NO_CAMERA instead.
        cameraProxy?.run {
            try {
                L.d(
                    "CAMERA_PREVIEW",
                    "$stream hdmi open  isEable   :   ${resolution.isEnable}  +  width  :     ${resolution.width} +   height   :  ${resolution.height} "
                )
                setCameraParams(cameraProxy, resolution.width, resolution.height)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                L.d("CAMERA_PREVIEW", "$stream hdmi set camera params  error $e")
                onDeviceOpenFailure(stream, CAMERA_ERROR_SETPARAM_FAILED)
                return
            }
            // The texture must be attached before startPreview; with a null surface the preview
            // starts without one.
            surface?.let { cameraProxy?.setPreviewTexture(it) }
            if (enableDataCallback) {
                cameraProxy?.setPreviewDataCallbackWithBuffer(errorHandler, cameraDataCallback)
            }
            cameraProxy?.startPreview()
            L.d("CAMERA_PREVIEW", "$stream hdmi open  start preview")
        } ?: run {
            onDeviceOpenFailure(stream, CAMERA_ERROR_NO_CAMERA)
            L.d("CAMERA_PREVIEW", "$stream  hdmi open  failed    4")
        }

    }

    /**
     * Reads the current parameters, sets one key to value.toString() and writes them back. With no
     * open camera nothing happens.
     */
    override fun setCameraParam(key: String, value: Any) {
        val parameters: Camera.Parameters? = cameraProxy?.parameters
        parameters?.set(key, value.toString())
        cameraProxy?.parameters = parameters
        Log.d("cameraProxy-km", "cameraProxy=    $cameraProxy  key=   $key   value=   $value")
    }

    override fun setCameraParams(param: CameraParam) {
        val params = cameraProxy?.parameters
        cameraProxy?.parameters = params
    }

    override fun close() {
        L.d("CAMERA_PREVIEW", "$stream  hdmi close  start ")
        cameraProxy?.run {
            // For isFibcom or isSimcom the texture is detached first, then preview stops, then the
            // id is released.
            if (isFibcom()||isSimcom()) {
                cameraProxy?.setPreviewTexture(null)
            }
            cameraProxy?.stopPreview()
            L.d("CAMERA_PREVIEW", "$stream  hdmi close  stop preview ")
            CameraHolder.instance().release(cameraId)
            // Clearing the proxy makes a second close do nothing.
            cameraProxy = null
            L.d("CAMERA_PREVIEW", "$stream  hdmi close  release ")
        }
    }

    private fun isValidResolution(width: Int, height: Int): Boolean =
        supportHdmiResolution.contains(PreviewSize(width, height))
}
