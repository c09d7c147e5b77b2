/*
 * Drives one device camera through the CameraHolder-supplied proxy for a front or back stream.
 * open picks the camera id, applies preview size, frame rate, flash, focus, exposure, zoom and
 * orientation, reports the chosen size and rotation, then starts preview into a texture or a
 * buffer callback. manualFocus turns a touch point into focus and metering areas, using the matrix
 * and preview size set during open, so it only works after a successful open. close stops preview
 * and drops the proxy, after which every proxy call becomes a no-op.
 */
package com.ralrorix.stream.camera

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.ralrorix.stream.ICamera
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream

import java.util.ArrayList

import kotlin.collections.arrayListOf
import kotlin.text.contains

/**
 * Camera wrapper for a phone's built-in cameras; the stream passed in decides front or back and
 * which stream id is reported on failures and size changes.
 */
class PhoneCamera(stream: Stream) : RalrorixCamera(stream) {

    /**
     * 0 for the back stream and 1 for every other stream; the same id is later used for CameraInfo
     * lookup and release.
     */
    private var cameraId = 0
    /**
     * Inverse of the camera-area-to-preview transform, built in setCameraParams; maps preview
     * pixels into the camera's focus-area space.
     */
    private val mFocusMatrix = Matrix()
    /**
     * Start as the requested size, then are overwritten with the size choosePreviewSize actually
     * selects.
     */
    private var mPreViewWidth = 0
    private var mPreViewHeight = 0

    /**
     * Rotation reported with the preview size; equals the display orientation except front 90,
     * which becomes 270.
     */
    private var cameraRotation = 0


    private var cameraProxy: ICameraManager.CameraProxy? = null

    /**
     * Bound to the looper of the constructing thread, so construction on a thread without a looper
     * throws at the !!.
     */
    val cameraHandler: Handler = object : Handler(Looper.myLooper()!!) {
    }


    override fun open(param: CameraParam?, surface: SurfaceTexture?) {

        if (stream == Stream.CAMERA_BACK) {
            Log.d("VIDEO_CAPTURE", "open back camera   :  $stream")
            cameraId = 0
        } else {
            Log.d("VIDEO_CAPTURE", "open front camera   :  $stream")
            cameraId = 1
        }

        try {
            // A null param throws a NullPointerException, a RuntimeException, so it is reported as
            // failure 2 like an open error.
            mPreViewWidth = param!!.preViewWidth
            mPreViewHeight = param.preViewHeight
            cameraProxy = CameraHolder.instance().open(cameraHandler, cameraId, errorCallback)
        } catch (e: RuntimeException) {
            Log.d("VIDEO_CAPTURE", "$e    $stream")
            e.printStackTrace()
            onDeviceOpenFailure(stream, 2)
            return
        }

        if (cameraProxy != null) {
            try {
                // Any runtime error while configuring, including an empty preview-size list
                // reaching the !! in choosePreviewSize, becomes failure 3.
                setCameraParams(cameraProxy!!, param!!)
            } catch (e: RuntimeException) {
                onDeviceOpenFailure(stream, 3)
                return
            }

            // Must follow setCameraParams, because only then do the size fields and cameraRotation
            // hold the selected values.
            onPreviewSizeChange(stream, mPreViewWidth, mPreViewHeight, false, cameraRotation)

            // A texture takes precedence; without one, frames are delivered as buffers on
            // cameraHandler.
            if (surface != null) {
                cameraProxy?.setPreviewTexture(surface)
            } else {
                cameraProxy?.setPreviewDataCallbackWithBuffer(cameraHandler, cameraDataCallback)
            }

            cameraProxy?.startPreview()
            L.d("VIDEO_CAPTURE", " cameraProxy?.startPreview()   $stream")
        } else {
            onDeviceOpenFailure(stream, 4)
            L.d("VIDEO_CAPTURE", "cameraProxy is null   $stream")
        }
    }

    private fun setCameraParams(cameraProxy: ICameraManager.CameraProxy, param: CameraParam) {
        val width = param.preViewWidth
        val height = param.preViewHeight

        val parms = cameraProxy.parameters

        //Setup preview size
        if (parms != null) {
            choosePreviewSize(parms, width, height)

            val focusMatrix = Matrix()
            // For a 1280x720 preview this maps area (-1000,-1000) to pixel (0,0) and (1000,1000)
            // to (1280,720); inverting gives the pixel-to-area direction used by manualFocus.
            focusMatrix.postScale(mPreViewWidth / 2000f, mPreViewHeight / 2000f)
            focusMatrix.postTranslate(mPreViewWidth / 2f, mPreViewHeight / 2f)
            focusMatrix.invert(mFocusMatrix)

            //Setup fps
            chooseFrameRate(parms, 30)

            //Setup zoom
            val maxzoom = parms.maxZoom
            val flashType = param.flashType
            if (flashType != null) {
                setFlashMode(parms, flashType)
            }
            setFocusMode(parms, param.focusMode)

            setExposureCompensationRatio(parms, param.exposureCompensationRatio)

            // Clamped to 0..1 and scaled by maxZoom, so maxZoom 60 and ratio 0.5 give zoom 30.
            var zoomRatio = param.zoomRatio
            if (zoomRatio > 1f) {
                zoomRatio = 1f
            } else if (zoomRatio < 0) {
                zoomRatio = 0f
            }
            parms.setZoom((maxzoom * zoomRatio).toInt())
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val rotationResult: Int
            // The front camera stream is handled as mirrored. Mirrored, orientation 270 and
            // rotation 0 give (360 - 270) % 360 = 90. Otherwise, orientation 90 and rotation 270
            // give (90 - 270 + 360) % 360 = 180.
            if (stream.streamId == Stream.STREAM_ID_CAMERA_FRONT) {
                rotationResult = (360 - (info.orientation + param.rotation) % 360) % 360 // compensate the mirror
                Log.d("CameraProxy", "facing front info.orientation is " + info.orientation)
            } else {
                rotationResult = (info.orientation - param.rotation + 360) % 360
                Log.d("CameraProxy", "facing back info.orientation is " + info.orientation)
            }
            Log.d("CameraProxy", "rotationResult is .." + rotationResult)
            cameraProxy.setDisplayOrientation(rotationResult)
            // Parameters are written once here, after every setter has changed the local copy.
            cameraProxy.setParameters(parms)

            // A front camera whose computed orientation is 90 is reported as 270; all other
            // results are reported unchanged.
            val corection = if (rotationResult == 90 && stream.streamId == Stream.STREAM_ID_CAMERA_FRONT) 270 else rotationResult
            cameraRotation = corection

        }
    }

    /**
     * Order matters: detach the texture and stop preview before releasing the device; nulling the
     * proxy makes later focus and flash calls return early.
     */
    override fun close() {
        cameraProxy?.setPreviewTexture(null)
        cameraProxy?.stopPreview()
        CameraHolder.instance().release(cameraId)
        cameraProxy = null
    }

    /**
     * The requested size is in portrait terms, so each size's width is compared with h_exp and its
     * height with w_exp.
     */
    private fun choosePreviewSize(parms: Camera.Parameters, w_exp: Int, h_exp: Int) {
        val ps = parms.preferredPreviewSizeForVideo
        if (ps != null) {
            L.d("PHONE_CAMERA", "Camera preferred preview size for video is " +
                    ps.width + "x" + ps.height)
        }

        // Fallback when no size qualifies: the first size, replaced only by a size that is larger
        // in both width and height.
        var maxSize: Camera.Size? = null
        var maxArea = Float.MAX_VALUE
        var minRatio = Float.MAX_VALUE
        val optimalList = ArrayList<Camera.Size>()

        for (size in parms.supportedPreviewSizes) {
            if (maxSize == null) {
                maxSize = size
            }
            if (maxSize!!.width < size.width && maxSize.height < size.height) {
                maxSize = size
            }

            // A request of 720x1280 accepts 1280x720 (ratio min(1,1) = 1) over 1920x1080 (ratio
            // 1.5), so the closest covering size wins.
            if (size.width < h_exp || size.height < w_exp) {
                continue
            }

            // Sizes narrower than 4:3 are skipped.
            if (size.width.toFloat() / size.height < 4f / 3f) {
                continue
            }

            val ratio = Math.min(size.width.toFloat() / h_exp, size.height.toFloat() / w_exp)
            if (ratio < 1.0f)
                continue

            // Keeps only the sizes sharing the smallest scale factor; among ties the last one
            // listed is chosen below.
            if (ratio < minRatio) {
                minRatio = ratio
                optimalList.clear()
                optimalList.add(size)
            } else if (ratio == minRatio) {
                optimalList.add(size)
            }
        }

        for (size in optimalList) {
            val area = size.width.toFloat() * size.height
            if (area < maxArea) {
                maxArea = area
            }
        }

        var optimalSize = maxSize
        if (optimalList.size > 0) {
            optimalSize = optimalList[optimalList.size - 1]
        }
        parms.setPreviewSize(optimalSize!!.width, optimalSize.height)
        mPreViewWidth = optimalSize.width
        mPreViewHeight = optimalSize.height
        L.d("CameraProxy", "Preview size: final " + optimalSize.width + "," + optimalSize.height)
    }


    /**
     * Applies the flash mode only if the camera lists it as supported; returns false when there is
     * no open camera or the mode is unsupported, and a null flashType throws.
     */
    override fun setFlashType(param: CameraParam): Boolean {
        val parms = cameraProxy?.parameters
        if (parms != null) {
            val flashType = param.flashType
            val result = setFlashMode(parms, flashType!!)
            if (result) {
                cameraProxy?.setParameters(parms)
            }
            return result
        }
        return false
    }

    private fun setFlashMode(parms: Camera.Parameters, mode: String): Boolean {
        val flist = parms.supportedFlashModes
        if (flist != null) {
            if (flist.contains(mode)) {
                parms.flashMode = mode
                return true
            }
            return false
        }
        return false
    }


    /**
     * 1 selects auto focus and 0 continuous video focus; any other value, or an unsupported mode,
     * leaves the current focus mode unchanged.
     */
    private fun setFocusMode(parms: Camera.Parameters, mode: Int) {

        var spec_mode = ""
        if (mode == 1) {
            spec_mode = Camera.Parameters.FOCUS_MODE_AUTO
        } else if (mode == 0) {
            spec_mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }

        val focus_list = parms.supportedFocusModes
        if (spec_mode.isNotEmpty() && focus_list.contains(spec_mode)) {
            parms.focusMode = spec_mode
        }
    }


    private fun setExposureCompensationRatio(currentParams: Camera.Parameters, exposureRatio: Float) {
        val max = currentParams.maxExposureCompensation
        val min = currentParams.minExposureCompensation
        if (max == 0 && min == 0) {
            L.d("CAMERA_PHONE", "exposure compensation is supported")
        } else {
            // Interpolates linearly between the limits: min -12, max 12 and ratio 0.5 give 0.
            currentParams.exposureCompensation = (min + (max - min) * exposureRatio).toInt()
        }
    }


    /**
     * Looks for the range whose bounds are both closest to expFps*1000, since preview fps ranges
     * are scaled by 1000.
     */
    private fun chooseFrameRate(parameters: Camera.Parameters, expFps: Int): Int {
        var selected_fmin = 0
        var selected_fmax = 0
        val fps_min = expFps * 1000
        val fps_max = expFps * 1000

        val minFps = intArrayOf(800000, 800000) //Big values as identity (see comparing bellow).
        val maxFps = intArrayOf(800000, 800000)
        // Last matching range whose bounds differ
        val limit = intArrayOf(0, 0)
        val frameRates = parameters.supportedPreviewFpsRange
        var frameInfo = "Supported Preview Framerate: "
        val it = frameRates.iterator()
        while (it.hasNext()) {
            val range = it.next()
            frameInfo = frameInfo + range[0] / 1000 + "-" + range[1] / 1000 + "fps" + (if (it.hasNext()) ", " else "")
            val mindelta = Math.abs(range[0] - fps_min)
            val maxdelta = Math.abs(range[1] - fps_max)
            // A range replaces the current best only if neither bound is farther from the target
            // than before. For 30 fps with [15000,30000] then [30000,30000], both match, but only
            // the first has distinct bounds, so limit stays [15000,30000].
            if (maxdelta <= maxFps[1] && mindelta <= minFps[0]) {
                minFps[0] = mindelta
                maxFps[1] = maxdelta
                selected_fmin = range[0]
                selected_fmax = range[1]
                if (selected_fmin != selected_fmax) {
                    limit[0] = selected_fmin
                    limit[1] = selected_fmax
                }
            }
        }
        Log.d("AliYunLog", frameInfo)
        // When every matching range had equal bounds, the camera's current fps range is kept.
        if (limit[0] != 0 && limit[1] != 0) {
            parameters.setPreviewFpsRange(limit[0], limit[1])
        }
        parameters.setPreviewFrameRate(30)
        val ranges = intArrayOf(0, 0)
        parameters.getPreviewFpsRange(ranges)
        // Returns the average of the applied range in fps: (15000 + 30000) / 2000 = 22.
        return (ranges[0] + ranges[1]) / 2000
    }


    /**
     * x and y are taken in preview-size pixels; the focus box is 80x80 and the metering box
     * 120x120, both centred on the point and clamped inside the preview.
     */
    override fun manualFocus(x: Float, y: Float, callback: ICamera.OnAutoFocus?) {

        val parms = cameraProxy?.parameters ?: return

        Log.d("CAMERA_FOCUS", "preview x : " + x + " preview y : " + y)
        val focus = Rect()
        val meter = Rect()
        val l = clamp((x - 40).toInt(), 0, mPreViewWidth - 80)
        val t = clamp((y - 40).toInt(), 0, mPreViewHeight - 80)
        val focus_rf = RectF(l.toFloat(), t.toFloat(), (l + 80).toFloat(), (t + 80).toFloat())
        // Converts the pixel box into the camera's -1000..1000 area coordinates via the inverted
        // matrix.
        mFocusMatrix.mapRect(focus_rf)
        focus.left = focus_rf.left.toInt()
        focus.right = focus_rf.right.toInt()
        focus.top = focus_rf.top.toInt()
        focus.bottom = focus_rf.bottom.toInt()
        val t2x = clamp((x - 60).toInt(), 0, mPreViewWidth - 120)
        val t2y = clamp((y - 60).toInt(), 0, mPreViewHeight - 120)
        val meter_rf = RectF(t2x.toFloat(), t2y.toFloat(), (t2x + 120).toFloat(), (t2y + 120).toFloat())
        mFocusMatrix.mapRect(meter_rf)
        meter.left = meter_rf.left.toInt()
        meter.right = meter_rf.right.toInt()
        meter.top = meter_rf.top.toInt()
        meter.bottom = meter_rf.bottom.toInt()
        Log.d("CAMERA_FOCUS", "focus area : left${focus.left} top ${focus.top} right ${focus.right} bottom ${focus.bottom}")

        // Uses substring checks on the current focus mode, so manual focus is attempted only in
        // auto or continuous modes.
        if (parms.focusMode != null && (parms.focusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                        || parms.focusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                        || parms.focusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))) {

            if (parms.maxNumFocusAreas < 1) {
                Log.d("CAMERA_FOCUS", "focus mode not support")
                return
            }

            if (parms.maxNumFocusAreas > 0) {
                // An empty mapped rectangle clears the focus areas instead of passing a zero-size
                // area.
                val areas = if (focus.width() > 0 && focus.height() > 0)
                    arrayListOf(Camera.Area(focus, 800))
                else null
                parms.focusAreas = areas
            }

            if (parms.maxNumMeteringAreas > 0) {
                val areas = ArrayList<Camera.Area>()
                areas.add(Camera.Area(meter, 800))
                parms.meteringAreas = areas
            } else {
                Log.i("CameraProxy", "metering areas not supported")
            }

            // Exposure and white balance are locked while focusing and unlocked again in the focus
            // callback.
            if (parms.isAutoExposureLockSupported) {
                parms.autoExposureLock = true
            }
            if (parms.isAutoWhiteBalanceLockSupported) {
                parms.autoWhiteBalanceLock = true
            }

            try {
                cameraProxy?.setParameters(parms)
                // The callback runs on the main looper; it cancels focus, releases the locks on
                // the same parms object, re-applies it and then reports the focus result.
                cameraProxy?.autoFocus(Handler(Looper.getMainLooper()),
                        object : ICameraManager.CameraAFCallback {
                            override fun onAutoFocus(focused: Boolean, camera: ICameraManager.CameraProxy) {

                                camera.cancelAutoFocus()

                                if (parms.isAutoExposureLockSupported) {
                                    parms.autoExposureLock = false
                                }
                                if (parms.isAutoWhiteBalanceLockSupported) {
                                    parms.autoWhiteBalanceLock = false
                                }
                                cameraProxy?.setParameters(parms)
                                callback?.onAutoFocus(focused)
                            }
                        })

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Log.d("CAMERA_FOCUS", "focus mode not support")
        }
    }

    /**
     * Checks max before min, so values above max return max and values below min return min.
     */
    private fun clamp(x: Int, min: Int, max: Int): Int {
        if (x > max) return max
        if (x < min) return min
        return x
    }
}
