/*
 * Encodes video with a native x264 handle and passes each encoded packet to a listener. In surface
 * mode, prepare creates an RGBA ImageReader whose surface (from getSurface) receives frames. Each
 * image is converted to I420 in a pooled buffer on the given handler's thread and offered to a
 * bounded queue, which VideoEncodeThread drains through drain. Otherwise the caller feeds frames
 * to drain directly, and start only emits the codec-specific data. Both native outputs go through
 * invertPacket; the expected order is prepare, start, then stop.
 */
package com.ralrorix.stream.component.encoder

import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.view.Surface

import com.ralrorix.stream.buffer.ByteBufferAllocator
import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.buffer.SynchronizedPool
import com.ralrorix.stream.ffmpeg.X264Encoder
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.model.View
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.stream.utils.L

import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

/**
 * ImageReader callbacks, and so the RGBA-to-I420 conversion, run on this handler's thread, not on
 * the encode thread.
 */
class X264VideoEncoder(private val handler: Handler) : IEncoder {

    private val MAX = 30

    /**
     * When the queue already holds MAX frames, offer in handleImage rejects the new frame instead
     * of blocking the image callback.
     */
    private val mQueue = LinkedBlockingQueue<MediaFrame>(MAX)

    private var useSurface = true

    private val convertFps = FpsCounter()

    private var convertTime = 0L

    private var rgbaReader: ImageReader? = null

    /**
     * Native encoder handle, where 0 means none: prepare only initialises it when 0, and stop
     * resets it so a later prepare creates a fresh one.
     */
    private var mHandler: Long = 0

    private var mListener: IEncoderDataListener? = null

    private var bufferPool: SynchronizedPool<ShareableByteBuffer>? = null

    /**
     * Guards start and stop so each one acts only once per run.
     */
    private var mStarted = false

    private var mEncodeThread: VideoEncodeThread? = null

    private var startTime = 0L

    /**
     * Volatile because stopThread writes it from the caller's thread while the encode thread reads
     * it in its loop.
     */
    @Volatile
    private var started = false

    private var config: MediaConfig? = null

    override fun prepare(config: MediaConfig, listener: IEncoderDataListener?): Int {
        if (mHandler == 0L) {
            mHandler = X264Encoder.native_x264_init(
                config.width,
                config.height,
                config.videoBitrate,
                config.gopSize,
                config.fps
            )
        }
        // Surface mode is chosen whenever the config names a surface other than
        // View.NONE_SURFACE_ID.
        useSurface = config.surfaceId != View.NONE_SURFACE_ID
        if (useSurface) {
            // The reader holds at most 5 images, and each one is closed right after conversion,
            // which frees its slot.
            rgbaReader = ImageReader.newInstance(
                config.width,
                config.height,
                PixelFormat.RGBA_8888,
                5
            )
            rgbaReader?.setOnImageAvailableListener(onRgbaImageAvailableListener, handler)
            // Each pooled buffer fits one I420 frame: a full-size luma plane plus two quarter-size
            // chroma planes. For example, 1280x720 gives 921600 + 460800 = 1382400 bytes.
            bufferPool = SynchronizedPool(
                ByteBufferAllocator(
                    config.width * config.height * 3 / 2,
                    true
                )
            )
        }
        this.mListener = listener
        this.config = config
        return 0
    }

    override fun start(): Int {
        if (!mStarted) {
            mStarted = true
            // Drops frames left over from a previous run so encoding starts from fresh input.
            mQueue.clear()
            if (useSurface) {
                mEncodeThread = VideoEncodeThread()
                mEncodeThread?.priority = Thread.MAX_PRIORITY
                mEncodeThread?.start()
            } else {
                // getCSD
                val packet = X264Encoder.native_x264_getcsd(mHandler)
                // Without the encode thread, nothing else emits the codec-specific data, so it is
                // sent here before any frames.
                val invertPacket = invertPacket(packet)
                mListener?.onData(invertPacket)
            }
        }
        return 0
    }

    override fun stop(): Int {
        if (mStarted) {
            mStarted = false
            // Waits up to one second for the thread to finish its current frame.
            mEncodeThread?.stopThread()
            mEncodeThread = null
        }
        // The native handle is released even if start was never called.
        X264Encoder.native_x264_release(mHandler)
        rgbaReader?.close()
        rgbaReader = null
        mHandler = 0
        return 0
    }

    /**
     * Copies the frame's data and pts into a native input packet and encodes it. The frame's
     * buffer is released only after the native call returns. Only a zero return converts and
     * forwards the output packet.
     */
    override fun drain(endOfStream: Boolean, packet: MediaFrame?) {
        packet ?: return
        val x264Packet = com.ralrorix.stream.ffmpeg.MediaPacket()
        val input = com.ralrorix.stream.ffmpeg.MediaPacket()
        input.data = packet.data?.getData()
        input.pts = packet.pts
        val ret = X264Encoder.native_x264_encode(mHandler, input, x264Packet)
        packet.releaseBuffer()
        if (ret == 0L) {
            val outPacket = invertPacket(x264Packet)
            mListener?.onData(outPacket)
        }
    }

    override fun reset(config: MediaConfig): Int {
        TODO("not implemented")
    }

    /**
     * Only valid after prepare in surface mode; otherwise the reader is null and the !! throws.
     */
    override fun getSurface(): Surface {
        return rgbaReader!!.surface
    }

    private val onRgbaImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader?) {
            // A null image returns early, so nothing is converted or counted.
            val image = reader?.acquireNextImage() ?: return
            handleImage(image)
            image.close()
            convertFps.count()
            convertFps.update()
            val currentTimeMillis = System.currentTimeMillis()
            // Logs and resets the conversion rate at most once per second.
            if (currentTimeMillis - convertTime >= 1000) {
                L.d("X264", "convert fps ${convertFps.fps}" + "  total fps ${convertFps.totalFps}")
                convertTime = currentTimeMillis
                convertFps.reset()
            }
        }
    }

    private var saved = false

    /**
     * Reads only plane 0, because RGBA_8888 images carry all four channels in a single interleaved
     * plane.
     */
    private fun handleImage(image: Image) {
        val planes = image.planes
        val width = image.width
        val height = image.height
        val rowStride = planes[0].rowStride
        val pixelStride = planes[0].pixelStride
        val currentTimeMillis = System.currentTimeMillis()
        // Takes a reusable I420 buffer from the pool; a null result throws at the !!.
        val dstBuffer: ShareableByteBuffer = bufferPool!!.allocate()!!
        val data = dstBuffer.getData(true)
        val currentTimeMillis1 = System.currentTimeMillis()
        // Example: width 720 with pixelStride 4 gives 2880 bytes per row. If rowStride is padded
        // to 2944, the rows are repacked; if it equals 2880, the plane is passed as is.
        val rowBytes = width * pixelStride
        val src = if (rowStride == rowBytes) planes[0].buffer else packRows(planes[0].buffer, rowBytes, rowStride, height)
        X264Encoder.native_rgba2I420(src, width, height, data)
        L.d(
            "COST",
            "copy rgba from gpu " + (currentTimeMillis1 - currentTimeMillis) + "   convert rgba to yuv " + (System.currentTimeMillis() - currentTimeMillis1) + "    queue size : ${mQueue.size} "
        )
        // Rewinds so the encoder reads the converted frame from its first byte.
        data.rewind()

        if (!saved) {
            saved = true
            val buffer1 = planes[0].buffer
            try {
                buffer1.rewind()
                FileOutputStream("/sdcard/save_rgba.rgba").use { fileOutputStream ->
                    val byteArray = ByteArray(buffer1.limit())
                    buffer1.get(byteArray)
                    fileOutputStream.write(byteArray)
                    fileOutputStream.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            buffer1.rewind()
        }
        val frame = MediaFrame()
        // The pts is wall-clock milliseconds scaled to microseconds, taken before the conversion.
        frame.pts = currentTimeMillis * 1000
        frame.data = dstBuffer
        mQueue.offer(frame)
    }

    /**
     * Copies each row's first rowBytes bytes, starting at y * rowStride, into a tightly packed
     * direct buffer, which drops the per-row padding.
     */
    private fun packRows(src: ByteBuffer, rowBytes: Int, rowStride: Int, height: Int): ByteBuffer {
        val dst = ByteBuffer.allocateDirect(rowBytes * height)
        val row = ByteArray(rowBytes)
        for (y in 0 until height) {
            src.position(y * rowStride)
            src.get(row)
            dst.put(row)
        }
        // Restores the plane buffer's position, since reading the rows moved it.
        src.rewind()
        dst.rewind()
        return dst
    }

    /**
     * Copies the native packet's fields into the app's MediaPacket, then adds what downstream
     * consumers need for its type.
     */
    private fun invertPacket(javaPacket: com.ralrorix.stream.ffmpeg.MediaPacket): MediaPacket {
        val packet = MediaPacket()
        packet.apply {
            type = javaPacket.type
            data = javaPacket.data
            dataInfo = javaPacket.dataInfo

            width = javaPacket.width
            height = javaPacket.height
            pts = javaPacket.pts
            dts = javaPacket.dts
            duration = javaPacket.duration
            key = javaPacket.key
            mediaFormat = javaPacket.mediaFormat
        }
        // This branch reads config, so a CSD packet can only be converted after prepare.
        if (packet.type == MediaPacket.VIDEO_CSD) {
            packet.mediaFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                config!!.width,
                config!!.height
            ).apply {
                // Sets an 18,000,000 bit/s ceiling; the target bit rate and frame rate come from
                // config.
                setInteger(MediaFormat.KEY_MAX_BIT_RATE, 18 * 1000 * 1000)
                setInteger(MediaFormat.KEY_BIT_RATE, config!!.videoBitrate.toInt())
                setInteger(MediaFormat.KEY_FRAME_RATE, config!!.fps)
            }
            val csd0 = ByteBuffer.allocateDirect(javaPacket.sps.size).apply {
                val sps = javaPacket.sps
                put(sps)
                rewind()
            }
            // Following the MediaFormat convention for AVC, csd-0 holds the SPS and csd-1 holds
            // the PPS.
            packet.mediaFormat?.setByteBuffer("csd-0", csd0)

            val csd1 = ByteBuffer.allocateDirect(javaPacket.pps.size).apply {
                val pps = javaPacket.pps
                put(pps)
                rewind()
            }
            packet.mediaFormat?.setByteBuffer("csd-1", csd1)

            // The packet payload becomes the SPS immediately followed by the PPS.
            val spsPps = ByteBuffer.allocateDirect(javaPacket.sps.size + javaPacket.pps.size).apply {
                put(javaPacket.sps)
                put(javaPacket.pps)
                rewind()
            }
            packet.data = spsPps
        } else {
            // Frame packets get a BufferInfo whose key-frame flag and presentation time mirror the
            // packet's key and pts.
            packet.dataInfo = MediaCodec.BufferInfo()
            packet.dataInfo?.flags = if (packet.key) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            packet.dataInfo?.presentationTimeUs  = packet.pts
        }
        return packet
    }

    private fun copyToByteArray(buffer: ByteBuffer, width: Int, height: Int, rowPadding: Int) {}

    /**
     * Sends the codec-specific data once, then encodes queued frames until stopThread is called.
     */
    private inner class VideoEncodeThread : Thread("VideoEncodeThread") {

        private val mEncodeFPS = FpsCounter()

        override fun run() {
            val packet = invertPacket(X264Encoder.native_x264_getcsd(mHandler))
            mListener?.onData(packet)
            started = true
            startTime = System.currentTimeMillis()
            // interrupted() clears the interrupt flag, so the loop ends because started is false
            // rather than through the interrupt alone.
            while (!interrupted() && started) {
                try {
                    // Blocks while the queue is empty. An interrupt from stopThread raises
                    // InterruptedException, which is caught, and the loop then re-checks started.
                    val data = mQueue.take()
                    val time = System.currentTimeMillis()
                    drain(false, data)
                    L.e("X264", "Encode use ${System.currentTimeMillis() - time}ms")
                    mEncodeFPS.count()
                    mEncodeFPS.update()
                    val endTime = System.currentTimeMillis()
                    if (endTime - startTime >= 1000) {
                        L.e("X264", "X264 fps ${mEncodeFPS.fps}" + "  total fps ${mEncodeFPS.totalFps}")
                        startTime = endTime
                        mEncodeFPS.reset()
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Clears the flag first, then interrupts, so a thread blocked in take wakes up and sees
         * that it should exit.
         */
        fun stopThread() {
            started = false
            interrupt()
            try {
                join(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
