/*
 * Converts RGBA frames rendered into an ImageReader surface to YUV on a separate output thread. On
 * the supplied handler, the reader callback strips row padding into array, then under lock stores
 * the pixels and timestamp in rgba and posts a conversion task. That task, under the same lock,
 * gets a timestamped buffer from the listener, fills it natively and hands it back through
 * onConverted. initConvert must run before getSurface.
 */
package com.ralrorix.stream.component.convert

import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.ralrorix.stream.OutputConfig
import com.ralrorix.stream.ffmpeg.X264Encoder
import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.utils.FpsControl
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.stream.utils.L
import java.nio.ByteBuffer

/**
 *
 * RGB ==> YUV
 *
 * 使用  I420和nv21 进行编码的代码
 *
 *
 */
internal class RGBToYUVConverter(
        private val handler: Handler,
        val listener: OnConvertOutputListener2,
        private val debugListener: DebugConvertOutputListener? = null
) {
    private var convertTime:Long=0
    /**
     * acquireLatestImage drops older queued images, and each image is closed right after copying
     * so the reader can reuse it.
     */
    private val onRgbaImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader?) {
            val img = reader?.acquireLatestImage()
            img?.also { image ->
                handleImage(image)
                val tempTime = image.timestamp
                image.close()
                convertFps.count()
                val curTime=System.currentTimeMillis()
                if(drawTime>0L){
                   // Image timestamps are in nanoseconds, so 100000000 marks a gap of over 100 ms
                   // between consecutive frames.
                   if(tempTime-drawTime>100000000){
                       com.ralrorix.stream.utils.L.debug("RalroRixMax-FPS","Video DEAW_TIME CONVERT TIME_USE>100mm( ${tempTime} ) ")
                   }
                }
                drawTime=tempTime
                // convertTime starts at zero, so the first frame logs at once; after that, counts
                // are reported and reset every 5000 ms.
                if(curTime-convertTime>=5000){
                    convertFps.update()
                    com.ralrorix.stream.utils.L.d("X264", "convert fps ${convertFps.fps}  total fps ${convertFps.totalFps}");
                    com.ralrorix.stream.utils.L.debug("RalroRixMax-FPS","Video FPS_LISTENER CONVERT FPS_USE( ${convertFps.fps} ALL ${convertFps.totalFps} ) ")
                   OssLogServiceUpload.instance.setConvertLog(OssLogServiceUpload.instance.getFPSLogFormat("5000","${convertFps.totalFps}","${convertFps.fps}"))
                   convertTime=curTime
                   convertFps.reset()
                }

            }
        }
    }
    private var width: Int = 0
    private var height: Int = 0
    var array: ByteArray? = null
    var yuvArray: ByteArray? = null
    private var rgbaReader: ImageReader? = null
    var rgba: ByteBuffer? = null
    var yuv: ByteBuffer? = null

    private var outingThread: HandlerThread? = null
    private var outingHandler: Handler? = null
    private var saved: Boolean = false
    private var half: Boolean = false
    private val fpsControl = FpsControl(60)
    private var  currentTimestamp: Long=0
    private val   convertFps= FpsCounter()
    private var drawTime:Long=0
    private  var lock=Any()
    //根据ImageReader初始化YUVConverter
    fun initConvert(width: Int, height: Int) {
        rgbaReader?.close()
        // The reader holds up to 5 images. RGBA takes 4 bytes per pixel and 4:2:0 YUV takes 1.5,
        // so 1280x720 gives 3,686,400 and 1,382,400 bytes.
        rgbaReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 5)
        rgbaReader?.setOnImageAvailableListener(onRgbaImageAvailableListener,handler)
        array = ByteArray(width * height * 4)
        rgba = ByteBuffer.allocateDirect(width * height * 4)
        yuv = ByteBuffer.allocateDirect((width * height * 3) / 2)
        yuvArray = ByteArray((width * height * 3) / 2)
        this.width = width
        this.height = height

        startConvert()
    }

    /**
     * The thread is created only once, so repeated initConvert calls reuse it.
     */
    private fun startConvert() {
        if (outingThread == null) {
            outingThread = HandlerThread("ConvertOutingThread")
            outingThread?.start()
            outingHandler = Handler(outingThread!!.looper)
        }
    }

    /**
     * Throws if called before initConvert or after release.
     */
    fun getSurface(): Surface {
        return rgbaReader!!.surface
    }

    fun release() {
        // The reader closes first, so no new tasks are posted. The thread is joined before the
        // buffers are dropped, and quitSafely still runs conversions already queued.
        rgbaReader?.close()
        stopConvert()
        rgba?.clear()
        yuv?.clear()
        array = null
        yuv = null
        rgba = null
        yuvArray = null
        rgbaReader=null
    }

    private fun stopConvert() {
        if (outingThread != null) {
            outingThread!!.quitSafely()
            try {
                outingThread!!.join()
                outingThread = null
                outingHandler = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    private fun convertRagbaToYuv() {
        synchronized(lock){
            val now = System.currentTimeMillis()
            // Uses whatever pixels and timestamp are current when the task runs, which may be a
            // newer frame than the one that posted it. A null allocation skips the frame.
            val dataWithTimestamp = listener?.allocOneFrame(currentTimestamp)
            dataWithTimestamp?.apply {
                val buffer = this.data.getData(true)
                // Rewound before the native call so it writes from the start, and again afterwards
                // so the consumer reads from the start.
                buffer.rewind()
                X264Encoder.native_rgba2I420(rgba, width, height, buffer)
                buffer.rewind()

                listener.onConverted(this!!, OutputConfig.OutputType.YUV_NV21)

                com.ralrorix.stream.utils.L.d("COST", "copy rgba from gpu ${System.currentTimeMillis() - now}   $width x $height ")

            }
        }

    }

    //处理RGBA数据
    private fun handleImage(image: Image) {
        val planes = image.planes

        //用于确定采样率（每个像素占用的字节数）以及每一行的可能填充字节数。
        val rowStride: Int
        val pixelStride: Int
        val rowPadding: Int

        val cw = image.width
        val ch = image.height

        val plane = planes[0]

        //每一行的字节数
        rowStride = plane.rowStride
        //每个像素占用的字节数
        pixelStride = plane.pixelStride
        rowPadding = rowStride - pixelStride * cw

        val buffer = plane.buffer

        copyToByteArray(buffer, cw, ch, rowPadding)

        // The lock keeps pixels and timestamp consistent while the output thread may be reading
        // them.
        synchronized(lock){
            currentTimestamp = image.timestamp
            rgba?.rewind()
            rgba?.put(array)
            rgba?.rewind()
        }

        outingHandler?.post {
            convertRagbaToYuv()
        }
    }

    private fun copyToByteArray(buffer: ByteBuffer, w: Int, h: Int, padding: Int) {
        var offset = 0

        // Because offset equals i*w*4, source row i starts at i*rowStride. For example, w=2 with
        // padding 8 puts row 1 at byte 16 and copies it to array offset 8.
        for (i in 0 until h) {
            buffer.position(i * padding + offset)
            val length = w * 4
            val position = offset
            buffer.get(array, position, length)
            offset += length
        }
    }
}
