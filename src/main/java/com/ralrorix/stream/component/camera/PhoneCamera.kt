/*
 * Opens a legacy Android Camera through CameraHolder, using id 0 for CAMERA_BACK and id 1 for any
 * other stream. It then sets preview size, frame rate, flash, focus, exposure, zoom and display
 * rotation, and starts preview into a SurfaceTexture or into buffered data callbacks. Open
 * failures reach cameraCallbackListener as codes 2, 3 or 4. While setting parameters it builds
 * mFocusMatrix, which manualFocus uses to turn tap points into camera area coordinates. The
 * setFlashType and manualFocus calls need open to have succeeded: with cameraProxy null they
 * return at once, and close releases the camera and clears it.
 */
package com.ralrorix.stream.component.camera

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.Parameters
import android.hardware.Camera.Size
import android.os.Handler
import android.os.Looper

import com.ralrorix.stream.ICamera
import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.CameraHolder
import com.ralrorix.stream.camera.CameraParam
import com.ralrorix.stream.camera.ICameraManager
import com.ralrorix.stream.camera.ICameraManager.CameraProxy
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.utils.L

class PhoneCamera(stream: Stream) : RalrorixCamera(stream) {

    /**
     * Null until open succeeds and again after close.
     */
    private var cameraProxy: CameraProxy? = null
    private var cameraId: Int = 0
    /**
     * Preview size taken from the request, then overwritten by the size choosePreviewSize picks;
     * manualFocus clamps tap squares to it.
     */
    private var mPreViewWidth = 0
    private var mPreViewHeight = 0
    /**
     * Maps preview pixels to camera focus-area space; rebuilt on each open.
     */
    private val mFocusMatrix = Matrix()

    /**
     * 处理摄像头事件的Handler
     */
    val cameraHandler: Handler = object : Handler(Looper.myLooper()) {}


    override fun open(param: CameraParam?, surface: SurfaceTexture?) {
        if (stream == Stream.CAMERA_BACK) {
            L.d("VIDEO_CAPTURE", "open back camera   :  $stream")
            cameraId = 0
        } else {
            L.d("VIDEO_CAPTURE", "open front camera   :  $stream")
            cameraId = 1
        }

        try {
            // A null param throws NullPointerException, which is a RuntimeException, so it is
            // reported as code 2.
            mPreViewWidth = param!!.preViewWidth
            mPreViewHeight = param.preViewHeight
            cameraProxy = CameraHolder.instance().open(cameraHandler, cameraId, errorCallback)
        } catch (e: RuntimeException) {
            L.d("VIDEO_CAPTURE", "$e    $stream")
            e.printStackTrace()
            cameraCallbackListener?.onDeviceOpenFailure(stream, 2)
            return
        }
        if (cameraProxy != null) {
            try {
                setCameraParams(cameraProxy, param!!)
            } catch (e: RuntimeException) {
                cameraCallbackListener?.onDeviceOpenFailure(stream, 3)
                return
            }
            // Reports the size actually chosen, which can differ from the requested one.
            cameraCallbackListener?.onPreviewSizeChange(stream, mPreViewWidth, mPreViewHeight)

            // A texture takes frames directly; without one, frames arrive through
            // cameraDataCallback on cameraHandler.
            if (surface != null) {
                cameraProxy?.setPreviewTexture(surface)
            } else {
                cameraProxy?.setPreviewDataCallbackWithBuffer(cameraHandler, cameraDataCallback)
            }

            cameraProxy?.startPreview()
            L.d("VIDEO_CAPTURE", " cameraProxy?.startPreview()   $stream")

        } else {
            cameraCallbackListener?.onDeviceOpenFailure(stream, 4)
            L.d("VIDEO_CAPTURE", "cameraProxy is null   $stream")
        }
    }


    /**
     * choosePreviewSize must run first because the focus matrix is built from the final preview
     * size; setParameters runs last so every change is applied together.
     */
    private fun setCameraParams(cameraProxy: CameraProxy?, param: CameraParam) {
        val preViewWidth = param.preViewWidth
        val preViewHeight = param.preViewHeight


        var parms: Parameters? = null
        if (cameraProxy != null) {
            parms = cameraProxy.parameters
        }
        if (parms != null) {
            choosePreviewSize(parms, preViewWidth, preViewHeight)
            val preview: Matrix = Matrix()
            // Scaling by size/2000 and shifting by half the size maps camera space (-1000..1000)
            // onto preview pixels; the inverse goes the other way, e.g. on 1280x720 the tap
            // (640,360) maps to (0,0).
            preview.postScale(
                mPreViewWidth.toFloat() / 2000f,
                mPreViewHeight.toFloat() / 2000f
            )
            preview.postTranslate(mPreViewWidth / 2f, mPreViewHeight / 2f)
            preview.invert(mFocusMatrix)
            //控制预览帧率
            chooseFrameRate(parms, 30)
            //是否支持变焦
            val maxZoom = parms.maxZoom
            if (param.flashType != null) {
                setFlashMode(parms, param.flashType!!)
            }
            setFocusMode(parms, param.focusMode);
            // 设置曝光
            setExposureCompensationRatio(parms, param.exposureCompensationRatio);
            //变焦的值设置
            var zoomRatio = param.zoomRatio
            // The ratio is clamped to 0..1 and scaled by maxZoom, e.g. 0.5 with maxZoom 60 sets
            // zoom 30.
            if (zoomRatio > 1) {
                zoomRatio = 1f
            }
            if (zoomRatio < 0) {
                zoomRatio = 0f
            }
            parms.setZoom((maxZoom * zoomRatio).toInt())
            val info = CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val rotationResult: Int
            if (stream == Stream.CAMERA_FRONT) {
                // Front camera: orientation 270 with rotation 90 gives (360 - 0) % 360 = 0; back
                // camera: orientation 90 with rotation 0 gives 90.
                rotationResult = (360 - (info.orientation + param.rotation) % 360) % 360
                L.d("CameraProxy", "facing front info.orientation is " + info.orientation)
            } else {
                rotationResult = (info.orientation - param.rotation + 360) % 360
                L.d("CameraProxy", "facing back info.orientation is " + info.orientation)
            }
            L.d("CameraProxy", "rotationResult is .." + rotationResult)
            cameraProxy!!.setDisplayOrientation(rotationResult)

            cameraProxy.setParameters(parms)
        }
    }

    /**
     * Preview is detached and stopped before the camera id is released.
     */
    override fun close() {
        cameraProxy?.setPreviewTexture(null)
        cameraProxy?.stopPreview()
        CameraHolder.instance().release(cameraId)
        cameraProxy = null
    }

    /**
     * Requested width is compared against sensor height and vice versa, so a portrait request is
     * matched to landscape sizes. Among sizes that cover it with aspect at least 4:3, the lowest
     * covering ratio wins. Example: request 720x1280 gives 1280x720 cost 1.0 and 1920x1080 cost
     * 1.5, so 1280x720 is picked.
     */
    private fun choosePreviewSize(parms: Parameters, w_exp: Int, h_exp: Int) {
        var bestSize: Camera.Size? = null

        // See if there is a preferred preview size
        val s = parms.preferredPreviewSizeForVideo
        if (s != null) {
            L.d(
                "PHONE_CAMERA",
                ("Camera preferred preview size for video is " + s.width + "x"
                        + s.height)
            )
        }

        val list = ArrayList<Size>()
        var bestCost = Float.MAX_VALUE
        var minAreaCost = Float.MAX_VALUE

        val sizeList = parms.supportedPreviewSizes

        for (psize in sizeList) {
            if (bestSize == null) {
                bestSize = psize
            }

            // Fallback size used when no size qualifies: the largest size that beats the current
            // best in both dimensions, starting from the first entry.
            if (bestSize.width < psize.width && bestSize.height < psize.height) {
                bestSize = psize
            }

            if (psize.width < h_exp || psize.height < w_exp) {
                // not sufficient with preview size
                continue
            }

            // A 16:9 size (ratio 1.78) passes this check; a 5:4 size (1.25) is skipped.
            if (psize.width.toFloat() / psize.height < 4.0f / 3) {
                // not 4:3
                continue
            }

            // higher, wider of preview size
            val costh = (psize.width.toFloat() / h_exp).coerceAtMost(psize.height.toFloat() / w_exp)
            if (costh < 1.0f) {
                continue
            }

            if (costh < bestCost) {
                bestCost = costh
                list.clear()
                list.add(psize)
            } else if (costh == bestCost) {
                list.add(psize)
            }
        }

        for (psize in list) {
            val areaCost = (psize.width * psize.height).toFloat()
            if (areaCost < minAreaCost) {
                minAreaCost = areaCost
            }
        }
        // When several sizes tie on cost, the last one listed wins.
        if (list.size > 0) {
            bestSize = list.get(list.size - 1)
        }

        // An empty supported list leaves bestSize null and throws here, which open reports as code
        // 3.
        parms.setPreviewSize(bestSize!!.width, bestSize.height)
        mPreViewWidth = bestSize.width
        mPreViewHeight = bestSize.height

        L.d(
            "CameraProxy",
            "Preview size: final " + bestSize.width + "," + bestSize.height
        )
    }

    /**
     * Returns false when the camera is not open or the mode is unsupported; parameters are written
     * back only on success. A null flashType throws.
     */
    override fun setFlashType(param: CameraParam): Boolean {
        val parms = cameraProxy?.parameters ?: return false
        val result = setFlashMode(parms, param.flashType!!)
        if (result) {
            cameraProxy?.parameters = parms
        }
        return result
    }

    private fun setFlashMode(parms: Parameters, mode: String): Boolean {
        // A null mode list, as when there is no flash, counts as unsupported.
        val modes = parms.supportedFlashModes ?: return false
        return if (modes.contains(mode)) {
            parms.flashMode = mode
            true
        } else false
    }

    private fun setFocusMode(parms: Parameters, mode: Int) {
        var request = ""
        // Mode 1 asks for auto focus and 0 for continuous video; any other value, or an
        // unsupported mode, leaves the focus mode unchanged.
        if (mode == 1) { //普通聚焦

            request = Parameters.FOCUS_MODE_AUTO
        } else if (mode == 0) {
            request = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }
        val supportedModes = parms.supportedFocusModes

        if (request.isNotEmpty() && supportedModes.contains(request)) {
            parms.focusMode = request
        }
    }

    private fun setExposureCompensationRatio(currentParams: Camera.Parameters, exposureCompensationRatio: Float) {
        val maxSensitive = currentParams.maxExposureCompensation
        val minSensitive = currentParams.minExposureCompensation
        // Both limits zero means the camera offers no compensation, so nothing is set.
        if (maxSensitive == 0 && minSensitive == 0) {
            L.d("CAMERA_PHONE", "exposure compensation is supported")
            return
        }
        // The ratio maps linearly into [min, max] and is truncated, e.g. min -3, max 3 and ratio
        // 0.5 give 0.
        currentParams.exposureCompensation = (minSensitive!! + (maxSensitive!! - minSensitive) * exposureCompensationRatio).toInt()

    }

    /**
     * Attempt to find a video frame rate in a preferred list.
     *
     * 尝试找到首选列表中的视频帧速率。
     */
    private fun chooseFrameRate(parameters: Parameters, expFps: Int): Int {
        // 取最好的帧率范围
        val FPS_MIN_MAX = intArrayOf(800000, 800000)
        val fpsRng = intArrayOf(0, 0)
        // 最好的帧率范围
        val fpsRange = intArrayOf(0, 0)

        val targetFrameRate: Int = Integer.valueOf(expFps) * 1000
        var suportStr = "Supported Preview Framerate: " // for log only
        val iterator = parameters.supportedPreviewFpsRange.iterator()
        while (iterator.hasNext()) {
            val range = iterator.next() as IntArray
            suportStr = (suportStr + (range[0] / 1000) + "-" + (range[1] / 1000) + "fps"
                    + (if (iterator.hasNext()) ", " else ""))
            val minCost: Int = Math.abs(range[0] - targetFrameRate)
            val maxCost: Int = Math.abs(range[1] - targetFrameRate)

            // Fixed ranges still tighten these costs, so a later variable range must match them to
            // be stored.
            if (!(maxCost > FPS_MIN_MAX[1] || minCost > FPS_MIN_MAX[0])) {
                FPS_MIN_MAX[0] = minCost
                FPS_MIN_MAX[1] = maxCost
                fpsRng[0] = range[0]
                fpsRng[1] = range[1]
                // range的min和max不同时，才记录为fps范围
                if (fpsRng[0] != fpsRng[1]) {
                    fpsRange[0] = fpsRng[0]
                    fpsRange[1] = fpsRng[1]
                }
            }

        }
        L.d("AliYunLog", suportStr)
        // Nothing is applied when no variable range qualified.
        if (fpsRange[0] != 0 && fpsRange[1] != 0) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1])
        }

        parameters.previewFrameRate = 30
        parameters.getPreviewFpsRange(fpsRng)


        return (fpsRng[0] + fpsRng[1]) / 2000
    }

    /**
     * Builds an 80-pixel focus square and a 120-pixel metering square around the tap and maps them
     * through mFocusMatrix. It then runs autofocus with exposure and white-balance locks that the
     * callback releases before reporting the result.
     */
    override fun manualFocus(x: Float, y: Float, callback: ICamera.OnAutoFocus?) {
        val parameters = cameraProxy?.parameters ?: return

        L.d("CAMERA_FOCUS", "preview x : $x preview y : $y")

        val focusRect = Rect()
        val meteringRect = Rect()

        run {
            val focusRectSize = 40
            var left = (x - focusRectSize).toInt()
            // Keeps the square inside the preview, e.g. on width 1280 a tap at x=10 gives left 0
            // and x=1270 gives 1200.
            left = clamp(left, 0, mPreViewWidth - 2 * focusRectSize)
            var top = (y - focusRectSize).toInt()
            top = clamp(top, 0, mPreViewHeight - 2 * focusRectSize)
            val rect = RectF(
                left.toFloat(),
                top.toFloat(),
                (left + 2 * focusRectSize).toFloat(),
                (top + 2 * focusRectSize).toFloat()
            )

            //map the rect to the camera surface
            mFocusMatrix.mapRect(rect)
            focusRect.left = rect.left.toInt()
            focusRect.right = rect.right.toInt()
            focusRect.top = rect.top.toInt()
            focusRect.bottom = rect.bottom.toInt()
        }

        run {
            val meteringRectSize = 60
            var left = (x - meteringRectSize).toInt()
            left = clamp(left, 0, mPreViewWidth - 2 * meteringRectSize)
            var top = (y - meteringRectSize).toInt()
            top = clamp(top, 0, mPreViewHeight - 2 * meteringRectSize)
            val rect = RectF(
                left.toFloat(),
                top.toFloat(),
                (left + 2 * meteringRectSize).toFloat(),
                (top + 2 * meteringRectSize).toFloat()
            )

            //map the rect to the camera surface
            mFocusMatrix.mapRect(rect)
            meteringRect.left = rect.left.toInt()
            meteringRect.right = rect.right.toInt()
            meteringRect.top = rect.top.toInt()
            meteringRect.bottom = rect.bottom.toInt()
        }
        L.d(
            "CAMERA_FOCUS",
            "focus area : left" + focusRect.left + " top " + focusRect.top + " right " + focusRect.right + " bottom " + focusRect.bottom
        )
        val focusModes = parameters.focusMode

        // Returns without focusing when the current focus mode string is null or contains none of
        // the auto or continuous names.
        if (focusModes == null || (!focusModes.contains(Parameters.FOCUS_MODE_AUTO)
                    && !focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                    && !focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        ) {
            L.d("CAMERA_FOCUS", "focus mode not support")
            return
        }
        val max_num_focus_areas = parameters.maxNumFocusAreas
        if (max_num_focus_areas < 1) {
            L.d("CAMERA_FOCUS", "focus mode not support")
            return
        }

        if (parameters.maxNumFocusAreas > 0) {
            // An empty mapped rectangle clears the focus areas instead of setting one.
            val focusAreas = if (focusRect.width() <= 0 || focusRect.height() <= 0) {
                null
            } else arrayListOf(Camera.Area(focusRect, 800))
            parameters.focusAreas = focusAreas
        }

        if (parameters.maxNumMeteringAreas > 0) {
            val meteringAreas = ArrayList<Camera.Area>()
            meteringAreas.add(Camera.Area(meteringRect, 800))
            parameters.meteringAreas = meteringAreas
        } else {
            L.i(
                "CameraProxy", "metering areas not supported"
            )
        }
        if (parameters.isAutoExposureLockSupported) {
            parameters.autoExposureLock = true
        }
        if (parameters.isAutoWhiteBalanceLockSupported) {
            parameters.autoWhiteBalanceLock = true
        }

        try {
            cameraProxy?.parameters = parameters
            // The callback runs on the main looper and reapplies this same parameters object, so
            // the focus areas set here stay in place after the locks are released.
            cameraProxy?.autoFocus(Handler(Looper.getMainLooper()), object : ICameraManager.CameraAFCallback {
                override fun onAutoFocus(focused: Boolean, camera: CameraProxy) {
                    camera.cancelAutoFocus();
                    if (parameters.isAutoExposureLockSupported) {
                        parameters.autoExposureLock = false
                    }
                    if (parameters.isAutoWhiteBalanceLockSupported) {
                        parameters.autoWhiteBalanceLock = false
                    }
                    cameraProxy?.parameters = parameters
                    callback?.onAutoFocus(focused)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * max is tested first, so when max < min the result is max, e.g. a preview 100 wide gives
     * metering left -20.
     */
    private fun clamp(x: Int, min: Int, max: Int): Int {
        return when {
            x > max -> max
            x < min -> min
            else -> x
        }
    }


}
