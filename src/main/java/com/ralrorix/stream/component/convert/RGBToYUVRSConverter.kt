/*
 * Converts RGBA frames drawn into an ImageReader surface into NV21 byte buffers with a
 * RenderScript kernel. Each frame arrives on the caller's handler, and its pixels are copied into
 * array with the row padding removed. convertTask is then posted to a private HandlerThread, which
 * uploads the bytes, runs the kernel, and writes the Y plane and the interleaved chroma plane into
 * a buffer obtained from the listener. allocationLock serializes image intake, conversion and
 * teardown, and null allocation fields mark a released converter. initConvert must run before
 * getSurface, and release joins the worker thread before destroying the RenderScript context.
 */
package com.ralrorix.stream.component.convert

import android.content.Context
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.Float3
import android.renderscript.RenderScript
import android.renderscript.Type
import android.view.Surface

import com.ralrorix.stream.OutputConfig
import com.ralrorix.stream.rs.ScriptC_RGBToNV21
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.stream.utils.L

import java.nio.ByteBuffer

/**
 * handler runs the image-available callback; listener both supplies output frames through
 * allocOneFrame and receives them through onConverted.
 */
class RGBToYUVRSConverter(
    private val context: Context,
    private val handler: Handler,
    val listener: OnConvertOutputListener2
) {

    /**
     * Wall-clock millis of the last fps log; starting at 0 makes the first frame log at once.
     */
    private var convertTime: Long = 0

    private var rs: RenderScript? = null
    private var script: ScriptC_RGBToNV21? = null
    private var inputAllocation: Allocation? = null
    private var outputYAllocation: Allocation? = null

    private var outputUVAllocation: Allocation? = null

    private var rgbaReader: ImageReader? = null

    private var outingHandler: Handler? = null
    private var outingThread: HandlerThread? = null
    private var currentTimestamp: Long = 0

    /**
     * RGBA staging copy of one frame, width * height * 4 bytes, written by the image callback and
     * uploaded by convertTask.
     */
    var array: ByteArray? = null

    /**
     * Holds width * height bytes: first the Y plane, then reused as scratch space for the chroma
     * plane.
     */
    var yuvArray: ByteArray? = null

    private var saved = false

    private var width = 0
    private var height = 0
    
    // RGB to YCbCr conversion coefficients for BT.601 (SDTV)
    private val RGB_TO_Y_BT_601 = Float3(0.299f, 0.587f, 0.114f)
    private val RGB_TO_CB_BT_601 = Float3(-0.148f, -0.291f, 0.439f)
    private val RGB_TO_CR_BT_601 = Float3(0.439f, -0.368f, -0.071f)

    // RGB to YCbCr conversion coefficients for BT.709 limited range (HDTV)
    private val RGB_TO_Y_BT_709 = Float3(0.183f, 0.614f, 0.062f)
    private val RGB_TO_CB_BT_709 = Float3(-0.101f, -0.339f, 0.439f)
    private val RGB_TO_CR_BT_709 = Float3(0.439f, -0.399f, -0.040f)
    
    // Lock guarding the allocations between conversion and release
    private val allocationLock = Any()

    /**
     * 初始化转换
     * @param width 输入源宽
     * @param height 输入源高
     */
    fun initConvert(width: Int, height: Int) {
        requireNotNull(context) { "context may not be null" }
        // Teardown of a previous setup takes the lock, so it waits for any running conversion or
        // image callback to finish first.
        synchronized(allocationLock) {
            outingHandler?.removeCallbacks(convertTask)
            rgbaReader?.close()
            inputAllocation?.destroy()
            inputAllocation = null
            outputYAllocation?.destroy()
            outputYAllocation = null
            outputUVAllocation?.destroy()
            outputUVAllocation = null
            rs?.destroy()
        }
        rs = RenderScript.create(context)
        script = ScriptC_RGBToNV21(rs)

        // Up to 5 images can be held at once; the callback closes each one right after copying it.
        rgbaReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 5)
        rgbaReader!!.setOnImageAvailableListener(onRgbaImageAvailableListener, handler)

        script!!.set_y_transform(RGB_TO_Y_BT_709)
        script!!.set_cb_transform(RGB_TO_CB_BT_709)
        script!!.set_cr_transform(RGB_TO_CR_BT_709)

        val inputTypeBuilder = Type.Builder(rs, Element.RGBA_8888(rs))
        inputTypeBuilder.setX(width)
        inputTypeBuilder.setY(height)
        inputAllocation = Allocation.createTyped(
            rs, inputTypeBuilder.create(),
            Allocation.USAGE_SCRIPT
        )

        val outputYTypeBuilder = Type.Builder(rs, Element.U8(rs))
        outputYTypeBuilder.setX(width)
        outputYTypeBuilder.setY(height)
        outputYAllocation = Allocation.createTyped(
            rs, outputYTypeBuilder.create(),
            Allocation.USAGE_SCRIPT
        )

        // Chroma is one two-byte element per 2x2 pixel block; for 1280x720 that is 640x360
        // elements, or 460800 bytes, which equals width * height / 2.
        val outputUVTypeBuilder = Type.Builder(rs, Element.U8_2(rs))
        outputUVTypeBuilder.setX(width / 2)
        outputUVTypeBuilder.setY(height / 2)
        outputUVAllocation = Allocation.createTyped(
            rs,
            outputUVTypeBuilder.create(), Allocation.USAGE_SCRIPT
        )

        // Only the input and Y allocations are bound as globals; the UV allocation is passed as
        // the kernel output in forEach_convertRGBToYUV.
        script!!.set_rgb_alloc(inputAllocation)
        script!!.set_y_alloc(outputYAllocation)

        script!!.invoke_setup()

        val length = width * height
        array = ByteArray(length * 4)
        yuvArray = ByteArray(length)
        
        this.width = width
        this.height = height

        // The worker thread is created once and reused by later initConvert calls; only release
        // stops it.
        if (outingThread == null) {
            outingThread = HandlerThread("FrameOutingThread")
            outingThread?.start()
            outingHandler = Handler(outingThread!!.looper)
        }
    }

    /**
     * Valid only after initConvert; frames drawn to this surface are converted and delivered to
     * the listener.
     */
    fun getSurface(): Surface {
        return rgbaReader!!.surface
    }

    /**
     * Closing the reader first stops new frames before the allocations are torn down.
     */
    fun release() {
        rgbaReader?.close()
        synchronized(allocationLock) {
            outingHandler?.removeCallbacks(convertTask)
            if (inputAllocation != null) {
                inputAllocation?.destroy()
            }
            if (outputYAllocation != null) {
                outputYAllocation?.destroy()
            }
            if (outputUVAllocation != null) {
                outputUVAllocation?.destroy()
            }
            inputAllocation = null
            outputYAllocation = null
            outputUVAllocation = null
        }
        // quitSafely lets an already queued convertTask finish, and joining ensures no task uses
        // rs after it is destroyed below; if the join is interrupted, the thread fields are kept.
        if (outingThread != null) {
            outingThread?.quitSafely()
            try {
                // Waits for the thread to finish before rs is destroyed.
                outingThread?.join()
                outingThread = null
                outingHandler = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        rs?.destroy()
        rs = null
        inputAllocation = null
        outputYAllocation = null
        outputUVAllocation = null
        array = null
        yuvArray = null
        rgbaReader = null
    }

    private val convertTask = Runnable {
        synchronized(allocationLock) {
            // A task posted before release finds null allocations and does nothing.
            if (inputAllocation == null || outputUVAllocation == null) return@synchronized
            val time = System.currentTimeMillis()
            inputAllocation?.copyFrom(array)
            val time2 = System.currentTimeMillis()
            // Y is read afterwards from outputYAllocation, which the script holds through
            // set_y_alloc.
            script?.forEach_convertRGBToYUV(outputUVAllocation)
            val time3 = System.currentTimeMillis()
            outputYAllocation?.copyTo(yuvArray)
            val time4 = System.currentTimeMillis()
            // currentTimestamp is read when the task runs, not when it was posted. A null frame
            // from the listener drops this conversion.
            val timestamp = listener.allocOneFrame(currentTimestamp)
            if (timestamp != null) {
                val dataBuffer = timestamp.data.getData(true)
                dataBuffer.rewind()
                // The Y plane fills the first width * height bytes. yuvArray is then reused for
                // the chroma bytes, and only the first width * height / 2 of them are appended,
                // giving 1.5 * width * height bytes, or 1382400 for 1280x720.
                dataBuffer.put(yuvArray)
                outputUVAllocation?.copyTo(yuvArray)
                dataBuffer.put(yuvArray, 0, width * height / 2)
                dataBuffer.rewind()

                listener.onConverted(timestamp, OutputConfig.OutputType.YUV_NV21)
                L.d(
                    "COST",
                    "allocation copy ${time2 - time}  rs convert ${time3 - time2}  copy to buf ${time4 - time3}  output ${System.currentTimeMillis() - time4}  "
                )
            }
        }
    }

    private val convertFps = FpsCounter()

    private val onRgbaImageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        synchronized(allocationLock) {
            // Check if allocations are still valid (not released)
            if (outputYAllocation == null || inputAllocation == null || outputUVAllocation == null) {
                return@OnImageAvailableListener
            }
            
            // acquireLatestImage discards older queued images, so frames are skipped when
            // conversion falls behind.
            val image = reader?.acquireLatestImage()
            if (image == null) {
                return@OnImageAvailableListener
            }
            handleImage(image)
            // Closing returns the image slot to the reader; handleImage has already copied its
            // pixels.
            image.close()

            convertFps.count()
            val nowTIme = System.currentTimeMillis()
            // Frame counts are logged and reset about once per second.
            if (nowTIme - convertTime >= 1000) {
                convertFps.update()
                L.d("X264", "convert fps ${convertFps.fps}  total fps ${convertFps.totalFps}")
                convertTime = nowTIme
                convertFps.reset()
            }
        }
    }

    private fun handleImage(image: Image) {
        val planes = image.planes
        val width = image.width
        val height = image.height

        // Padding bytes at the end of each row; for width 1280, pixelStride 4 and rowStride 5184,
        // this is 5184 - 5120 = 64.
        val rgbaStride: Int = planes[0].rowStride - planes[0].pixelStride * width
        val buffer: ByteBuffer = planes[0].buffer

        // 1.从buffer拷贝到字节数组
        // 内存地址不要动
        copyToByteArray(buffer, width, height, rgbaStride)
        // 2.讲数组作为allocation数据的输入源（异步执行，不应该轻举妄动）
        // 3.执行转换函数（异步执行，不应该轻举妄动）
        currentTimestamp = image.timestamp

        // convertTask waits on allocationLock, which this callback holds until it returns.
        outingHandler?.post(convertTask)
    }

    private fun copyToByteArray(byteBuffer: ByteBuffer, width: Int, height: Int, padding: Int) {
        // Fills the array row by row from the buffer's current position, skipping row padding.
        if (padding == 0) {
            // With no padding the rows are contiguous, so the whole array is read in one call.
            byteBuffer.get(array!!, 0, array!!.size)
        } else {
            val rowBytes = width * 4
            for (row in 0 until height) {
                byteBuffer.get(array!!, row * rowBytes, rowBytes)
                // No skip follows the last row, since nothing is read after it.
                if (row < height - 1) {
                    byteBuffer.position(byteBuffer.position() + padding)
                }
            }
        }
    }
}
