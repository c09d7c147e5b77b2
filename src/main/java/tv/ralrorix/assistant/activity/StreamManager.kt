/*
 * Wraps a RalrorixStreamer to manage camera and microphone streams for one render surface. The
 * constructor seeds the known streams, adds and selects the mic when it is available, and
 * registers a listener. That listener's callbacks keep the available and added stream lists
 * current and turn mic data into throttled volume values. The open and switch methods record the
 * preview size and track which camera is open. setPreviewStream binds the surface and replaces the
 * rendered stream, and must run before getCurrentStream or the flash methods, which dereference
 * currentStream with !!.
 */
package tv.ralrorix.assistant.activity

import com.blankj.utilcode.util.SPUtils
import com.ralrorix.stream.ICamera
import com.ralrorix.stream.ISceneRender
import com.ralrorix.stream.Stream
import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.model.CameraConfig
import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.lib.common.SpConstant
import kotlin.math.abs

class StreamManager(
    private val ralrorixStreamer: RalrorixStreamer,
    private val surfaceId: Int,
    availableStreams: Array<Stream>,
    private val eventDispatcher: EventDispatcher? = null
) {

    companion object {
        val CAMERA_BACK: Stream = Stream.generateCameraStream(false)
        val CAMERA_FRONT: Stream = Stream.generateCameraStream(true)
        val AUDIO_MIC: Stream = Stream.MIC
    }

    fun getSurfaceId(): Int {
        return surfaceId
    }

    interface OnVolumeChangeListener {
        fun onVolumeChange(volume: Int)
    }

    private var beautyId: Int? = null
    /**
     * Streams that can be used: seeded from the constructor and extended by onStreamAvailable; the
     * open methods check membership here.
     */
    private val streams = mutableListOf<Stream>()
    /**
     * Streams actually added, maintained by the listener: appended on onStreamAdded and dropped on
     * disable or failure; switchCamera reads only this list.
     */
    private val addStreams = mutableListOf<Stream>()
    private var rotation = 0
    private var previewWidth = 0
    private var previewHeight = 0
    private var voiceListener: OnVolumeChangeListener? = null
    /**
     * Starts as the back camera before any camera has been opened, so getOpenStream never throws.
     */
    private var openStream: Stream? = CAMERA_BACK
    private var streamCount = 0

    fun setOnVolumeChangeListener(l: OnVolumeChangeListener?) {
        voiceListener = l
    }

    fun setDisplayRotation(rotation: Int) {
        this.rotation = rotation
    }

    /**
     * Stores the preview size even when the front camera is unavailable, so a later switchCamera
     * reuses the last requested size; passes false to openCamera, where the back-camera method
     * passes true.
     */
    fun openFrontCamera(previewWidth: Int, previewHeight: Int): Boolean {
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        if (streams.contains(CAMERA_FRONT)) {
            openStream = CAMERA_FRONT
            val config =
                CameraConfig.Builder().setRotation(rotation).build()
            ralrorixStreamer.openCamera(false, previewWidth, previewHeight, config)
            return true
        }
        return false
    }

    fun openBackCamera(previewWidth: Int, previewHeight: Int): Boolean {
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        if (streams.contains(CAMERA_BACK)) {
            openStream = CAMERA_BACK
            val config =
                CameraConfig.Builder().setRotation(rotation).build()
            ralrorixStreamer.openCamera(true, previewWidth, previewHeight, config)
            return true
        }
        return false
    }

    fun closeCamera(back: Boolean) {
        ralrorixStreamer.closeCamera(back)
    }

    private var currentStream: Stream? = null

    /**
     * The first call always renders, since the null check falls through to the internal call;
     * later calls with the stream already shown return without touching the renderer.
     */
    fun setPreviewStream(stream: Stream) {
        if (currentStream == null) {
            currentStream = stream
        } else if (currentStream == stream) {
            return
        }
        currentStream = stream
        setPreviewStreamInternal()
    }

    private var currentPreview: Int? = null

    /**
     * Binds surfaceId on the scene render before removing and adding streams. The old preview id
     * is removed first, so at most one preview stream from this manager is on the surface.
     */
    private fun setPreviewStreamInternal() {
        val sceneRender = ralrorixStreamer.getSceneRender()
        sceneRender.bindOptionSurface(surfaceId)
        currentPreview?.let {
            sceneRender.removeStream(it)
            currentPreview = null
        }
        currentPreview = sceneRender.addStream(currentStream!!)
    }

    private fun findCameraStreamCount(): Int {
        return addStreams.count { it.streamFrom == Stream.STREAM_FROM_CAMERA }
    }

    /**
     * Acts only when exactly one camera stream is added; with zero or two or more it changes
     * nothing and returns CAMERA_BACK. Example: a single added CAMERA_BACK closes the back camera,
     * opens the front one and returns CAMERA_FRONT. Passing false leaves the preview as it is.
     */
    fun switchCamera(isSetStream: Boolean = true): Stream {
        if (findCameraStreamCount() == 1) {
            val stream = addStreams.firstOrNull { it.streamFrom == Stream.STREAM_FROM_CAMERA }
            if (stream == CAMERA_BACK) {
                closeCamera(true)
                openFrontCamera(previewWidth, previewHeight)
                if (isSetStream) {
                    setPreviewStream(CAMERA_FRONT)
                }
                openStream = CAMERA_FRONT
                return CAMERA_FRONT
            } else {
                openStream = CAMERA_BACK
                closeCamera(false)
                openBackCamera(previewWidth, previewHeight)
                if (isSetStream) {
                    setPreviewStream(CAMERA_BACK)
                }
                return CAMERA_BACK
            }
        } else {
            return CAMERA_BACK
        }
    }

    /**
     * Throws until setPreviewStream has been called once.
     */
    fun getCurrentStream(): Stream = currentStream!!

    fun getOpenStream(): Stream = openStream!!

    private var isFlashOn = false

    /**
     * Persists the new state under FLASH_SWITCH so it can be read outside this instance.
     */
    fun setFlashOn() {
        ralrorixStreamer.getCameraProxy().setLight(currentStream!!, ICamera.FlashType.TORCH)
        isFlashOn = true
        SPUtils.getInstance().put(SpConstant.FLASH_SWITCH, isFlashOn)
    }

    fun setFlashOff() {
        ralrorixStreamer.getCameraProxy().setLight(currentStream!!, ICamera.FlashType.OFF)
        isFlashOn = false
        SPUtils.getInstance().put(SpConstant.FLASH_SWITCH, isFlashOn)
    }

    fun isFlashOn(): Boolean {
        return isFlashOn
    }

    private val listener: RalrorixStreamer.OnStreamListener =
        object : RalrorixStreamer.OnStreamListener {
            override fun onStreamAvailable(stream: Stream) {
                streams.add(stream)
            }

            override fun onStreamAdded(stream: Stream) {
                addStreams.add(stream)
                streamCount++
                eventDispatcher?.sendEvent("onCameraStarted")
            }

            override fun onStreamDisable(stream: Stream) {
                addStreams.remove(stream)
            }

            override fun onVideoNoSupport(stream: Stream) {}

            override fun onAudioNoSupport(stream: Stream) {}

            override fun onStreamFailed(stream: Stream, reason: Any) {
                addStreams.remove(stream)
            }

            override fun onStreamDataCallback(stream: Stream, data: ByteArray) {
                if (stream == AUDIO_MIC) {
                    send(data)
                }
            }

            private var lastSendTime: Long = 0

            // Returns the mean absolute byte value, not decibels. Example: bytes -4, 2, 0, 6 sum
            // to 12, and 12 / 4 gives 3. An empty buffer divides by 1 and gives 0.
            private fun calculateDecibel(buf: ByteArray): Int {
                var sumVolume = 0.0
                var avgVolume = 0.0
                for (aBuf in buf) {
                    sumVolume += abs(aBuf.toInt())
                }
                avgVolume = sumVolume / if (buf.isEmpty()) 1 else buf.size
                return avgVolume.toInt()
            }

            // Throttles volume callbacks to one every 300 ms
            private fun send(buf: ByteArray) {
                val now = System.currentTimeMillis()
                // The gap must be strictly over 300 ms; since lastSendTime starts at 0, the first
                // mic buffer always reports.
                if (now - lastSendTime > 300) {
                    voiceListener?.onVolumeChange(calculateDecibel(buf))
                    lastSendTime = now
                }
            }
        }

    /**
     * Runs after the property initializers above it, so listener already holds its object when it
     * is registered here.
     */
    init {
        streams.addAll(availableStreams)
        if (streams.contains(AUDIO_MIC)) {
            ralrorixStreamer.addStream(AUDIO_MIC)
            ralrorixStreamer.selectAudioSource(AUDIO_MIC)
        }
        ralrorixStreamer.setStreamListener(listener)
        isFlashOn = false
    }

    // 美颜滤镜
    fun setBeautyFilter(b: Int?) {
        ralrorixStreamer.getSceneRender().bindOptionSurface(surfaceId)
        if (b == null && beautyId != null) {
            ralrorixStreamer.getSceneRender().removeFilter(beautyId!!)
            beautyId = null
        } else if (b != null) {
            beautyId?.let {
                ralrorixStreamer.getSceneRender().removeFilter(it)
            }
            beautyId = ralrorixStreamer.getSceneRender().addBeautyFilter(0, b)
        }
    }

    fun hasBeauty(): Boolean {
        return beautyId != null
    }
}

// The rooms also read these as properties.
val StreamManager.currentStream: Stream get() = getCurrentStream()
/**
 * Like currentStream, these extensions delegate to the getters; this one never throws, because
 * openStream is only ever assigned camera streams.
 */
val StreamManager.openStream: Stream get() = getOpenStream()
val StreamManager.isFlashOn: Boolean get() = isFlashOn()
