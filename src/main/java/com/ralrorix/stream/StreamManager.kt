/*
 * Keeps one RalrorixCamera per Stream and routes open, close, parameter and playback calls to it.
 * openStream creates the object on the first open of a camera, HDMI, USB, network or local stream;
 * later opens reuse that object. Each open reapplies the manager's three flags, so flag setters
 * take effect only at the next open. closeStream closes and detaches callbacks but keeps the map
 * entry, so later setters still reach the object. Every per-stream call does nothing, or returns
 * false, for a stream that was never opened.
 */
package com.ralrorix.stream

import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.Log

import com.ralrorix.stream.camera.CameraParam
import com.ralrorix.stream.camera.CustomUsbCamera
import com.ralrorix.stream.camera.HdmiCamera
import com.ralrorix.stream.camera.PhoneCamera
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.camera.RalrorixPlayer

class StreamManager {
    /**
     * Relies on Stream's value equality, so a newly built Stream equal to a preset finds the same
     * entry; nothing in this class removes entries.
     */
    private val streams = HashMap<Stream, RalrorixCamera>()
    private var enableDataCallback = false
    private var useSystemUsbCamera = false
    private var hdmiUseVTCamera = false

    private fun openStreamInternal(
        stream: Stream,
        param: CameraParam?,
        surface: SurfaceTexture?,
        cb: RalrorixCamera.CameraCallback,
        handler: Handler?
    ) {
        Log.d("CAMERA_PREVIEW", "Stream manager : $stream manage open  camera .....")
        when (stream.streamFrom) {
            // Any other source type (PDF, mic, line, custom, multi, EMPTY) is ignored: no object
            // is created and the callback is not attached.
            Stream.STREAM_FROM_CAMERA, Stream.STREAM_FROM_HDMI, Stream.STREAM_FROM_USB, Stream.STREAM_FROM_NETWORK, Stream.STREAM_FROM_LOCAL -> {
                var camera: RalrorixCamera
                // The choice is HDMI to HdmiCamera, camera to PhoneCamera, and USB video to
                // HdmiCamera or CustomUsbCamera depending on useSystemUsbCamera. Everything else
                // reaching here (USB audio, network, local) becomes RalrorixPlayer; e.g. USB_AUDIO
                // fails isUsbCamera and falls through.
                if (!streams.containsKey(stream)) {
                    if (stream.isFromHdmi()) {
                        camera = HdmiCamera(stream)
                    } else if (stream.isFromCamera()) {
                        camera = PhoneCamera(stream)
                    } else if (stream.isUsbCamera()) {
                        if (useSystemUsbCamera) {
                            camera = HdmiCamera(stream)
                        } else {
                            camera = CustomUsbCamera(stream)
                        }
                    } else {
                        camera = RalrorixPlayer(stream)
                    }

                    streams[stream] = camera
                } else {
                    Log.d("VIDEO_CAPTURE", "again open stream   :  $stream")
                    camera = streams[stream]!!
                }
                // Runs on every open, including reopen, so flag, callback and handler changes made
                // since the last open are pushed before open is called last.
                camera.run {
                    setUseVTCamera(hdmiUseVTCamera)
                    enableCameraDataCallback(enableDataCallback)
                    setOnCameraCallbackListener(cb)
                    setErrorHandlerWhenNeed(handler)
                    open(param, surface)
                }
            }
            else -> {

            }
        }
    }

    private fun closeStreamInternal(stream: Stream) {
        Log.d("CAMERA_PREVIEW", "Stream manager : $stream manage close  camera .....")
        when (stream.streamFrom) {
            Stream.STREAM_FROM_CAMERA, Stream.STREAM_FROM_HDMI, Stream.STREAM_FROM_USB, Stream.STREAM_FROM_NETWORK, Stream.STREAM_FROM_LOCAL -> {
                // Safe call skips streams never opened; the entry stays, so a later openStream
                // reuses this object.
                streams[stream]?.run {
                    close()
                    setOnCameraCallbackListener(null)
                    setErrorHandlerWhenNeed(null)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Only stored; it reaches a camera at that stream's next openStream.
     */
    fun setUseVTCamera(useVT: Boolean) {
        this.hdmiUseVTCamera = useVT
    }

    fun setEnableDataCallback(enable: Boolean) {
        this.enableDataCallback = enable
    }

    fun setUseSystemUsbCamera(useSystem: Boolean) {
        this.useSystemUsbCamera = useSystem
    }

    fun openStream(
        stream: Stream,
        param: CameraParam?,
        surface: SurfaceTexture?,
        cb: RalrorixCamera.CameraCallback,
        handler: Handler?
    ) {
        openStreamInternal(stream, param, surface, cb, handler)
    }

    fun closeStream(stream: Stream) {
        closeStreamInternal(stream)
    }

    /**
     * Returns the camera's own result, or false when the stream has no entry.
     */
    fun setFlashType(param: CameraParam): Boolean {
        val stream = streams[param.stream]
        if (stream != null) {
            return stream.setFlashType(param)
        }
        return false
    }

    /**
     * This and the following setters each forward the value under a fixed key string to
     * setCameraParam, and silently do nothing when the stream has no entry.
     */
    fun setWhiteBlance(stream: Stream, white: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("wb-manual-cct", white)
        }

    }

    fun autoWhiteBlance(stream: Stream, auto: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("auto-wb-mode", auto)
        }
    }

    fun setBrightnesss(stream: Stream, brightnesss: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("luma-adaptation", brightnesss)
        }
    }

    fun setSharpness(stream: Stream, sharpness: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("sharpness", sharpness)
        }
    }

    fun setContrast(stream: Stream, contrast: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("contrast", contrast)
        }
    }

    /**
     * Description:Set saturation
     * @param   saturation
     */
    fun setSaturation(stream: Stream, saturation: Int) {

        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("saturation", saturation)
        }
    }

    /**
     * The value, despite its parameter name, is sent as the power-line frequency setting.
     */
    fun setTwinkle(stream: Stream, saturation: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("power-line-freq", saturation)
        }
    }

    fun setBacklight(stream: Stream, saturation: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("exposure-compensation", saturation)
        }
    }

    fun setImageStable(stream: Stream, saturation: Int) {
        val c = streams[stream]
        if (c != null) {
            // Converted to Boolean: 0 gives false, any other value such as 2 gives true.
            c.setCameraParam("video-stabilization", saturation != 0)
        }
    }

    fun setExpAutoMode(stream: Stream, exp: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("exp-auto-mode", exp)
        }
    }

    fun setExpAutoPriority(stream: Stream, expAuto: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("exp-auto-priority", expAuto)
        }
    }

    fun setFocusDistances(stream: Stream, focusDistances: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("custom_focus-distances", focusDistances)
        }
    }

    fun setAutoFocusMode(stream: Stream, autoFocusMode: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("auto-focus-mode", autoFocusMode)

        }
    }

    fun setZoom(stream: Stream, zoom: Int) {
        val c = streams[stream]
        if (c != null) {
            c.setCameraParam("custom_zoom", zoom)
        }
    }

    fun setCameraParams(param: CameraParam) {
        val c = streams[param.stream]
        if (c != null) {
            c.setCameraParams(param)
        }
    }

    /**
     * True means a camera existed and manualFocus was called, not that focusing succeeded.
     */
    fun setFocus(stream: Stream, x: Float, y: Float, callback: ICamera.OnAutoFocus?): Boolean {
        val c = streams[stream]
        if (c != null) {
            c.manualFocus(x, y, callback)
            return true
        }
        return false
    }

    /**
     * Always seeks to the beginning; there is no position argument.
     */
    fun seekTo(stream: Stream): Boolean {
        val c = streams[stream]
        if (c != null) {
            c.seekToBegin()
            return true
        }
        return false
    }

    fun pause(stream: Stream, reset: Boolean): Boolean {
        val c = streams[stream]
        if (c != null) {
            c.pause(reset)
            return true
        }
        return false
    }

    fun resume(stream: Stream): Boolean {
        val c = streams[stream]
        if (c != null) {
            c.resume()
            return true
        }
        return false
    }

    fun setPlayerVolume(
        stream: Stream,
        isPlay: Int,
        volume: Float,
        isGain: Boolean = false
    ) {
        // Copies matching entries first, then applies them; HashMap keys are unique, so at most
        // one entry matches.
        val map: MutableMap<Stream, RalrorixCamera> = LinkedHashMap()
        for ((key, value) in streams) {
            if (key == stream) {
                map[key] = value
            }
        }
        for ((_, value) in map) {
            val c = value
            // Volume and gain flag are set before the play state; isGain defaults to false.
            c.setVolume(isGain, volume)
            c.setVolumePlayState(isPlay)
        }
    }

    /**
     * Leaves the map and every camera object untouched; closing happens only per stream through
     * closeStream.
     */
    fun release() {}
}
