/*
 * Connects a green-processing stage to the message bus and takes in camera frames for it.
 * startGreenProcess records the output stream, sends outside messages asking for YUV debug output
 * of the processing stream and for the output stream to be added, and starts a single handler
 * thread and the /sdcard/green directory. When a CustomSurface for that output stream starts, its
 * texture is wrapped in a Surface, and that Surface must exist before frames are handled. Frames
 * enter through onSourceAvailable and are passed on as an internal message. The processing flag
 * keeps only one frame in flight at a time.
 */
package com.ralrorix.stream.module.process

import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

import com.ralrorix.stream.Stream
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.CustomSurface
import com.ralrorix.stream.model.CustomSurfaceTexture
import com.ralrorix.stream.model.GreenProcessSetting
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.utils.BooleanWrapper
import com.ralrorix.stream.utils.L
import com.ralrorix.yunxibus.Subscribe

import java.io.File

class GreenFilterProcessModule(router: IMessageRouter) : BaseModule(router, "green_processor") {

    @Volatile
    private var processGreen: Boolean = false

    /**
     * Read in onSourceAvailable and cleared by the internal handler; volatile so each side sees
     * the other's write.
     */
    @Volatile
    private var processing: Boolean = false

    private var saveIndex: Int = 0

    private var greenStream: Stream? = null

    private var greenSurfaceTexture: CustomSurfaceTexture? = null

    private var renderSurface: Surface? = null

    private var caluateThread: HandlerThread? = null
    private var caluateHandler: Handler? = null

    @Subscribe
    fun onCustomVideoStart(custom: CustomSurface) {
        // Surfaces for other streams are ignored, and so is every surface until startGreenProcess
        // has set greenStream.
        if (custom.stream != greenStream) {
            return
        }
        onCustomViewRendererStart(custom.surfaceTexture)
    }

    fun onCustomViewRendererStart(surfaceTexture: CustomSurfaceTexture) {
        greenSurfaceTexture = surfaceTexture
        // The buffer size is fixed at 1280x720, and the listener is told the same size so the view
        // matches the frames.
        greenSurfaceTexture?.surfaceTexture?.setDefaultBufferSize(1280, 720)
        greenSurfaceTexture?.listener?.onCustomViewSizeChange(greenStream!!, 1280, 720)
        renderSurface = Surface(greenSurfaceTexture!!.surfaceTexture)
    }

    @Subscribe
    fun onCustomVideoStop(stream: Stream) {

        if (stream != greenStream) {
            return
        }
        // Releasing and nulling the Surface makes the internal handler drop frames until a new
        // surface starts.
        renderSurface?.release()
        renderSurface = null
    }

    @Subscribe
    fun startGreenProcess(greenProcss: GreenProcessSetting) {
        greenStream = greenProcss.outputStream
        // Turns on YUV output for the processing stream before the output stream is added, so
        // frames can reach this module.
        sendMessageOutside("debugEnableOutputYuv", BooleanWrapper(true))
        sendMessageOutside("setDebugOutputStreamYuv", greenProcss.processStream)
        sendMessageOutside("addProcessStream", greenStream)
        // Only the first start creates the thread, and later starts reuse it.
        if (caluateThread == null) {
            caluateThread = HandlerThread("CalgThread")
            caluateThread?.start()
            caluateHandler = Handler(caluateThread!!.looper)
        }
        val dir = File("/sdcard/green/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    @Subscribe
    fun saveGreenProcess() {

    }

    override fun onModuleStopped() {
        sendMessageOutside("debugEnableOutputYuv", BooleanWrapper(false))
        sendMessageOutside("removeCustomStream", greenStream)

        // quitSafely lets messages already queued run before the looper exits.
        caluateThread?.quitSafely()
        renderSurface?.release()
        renderSurface = null
    }

    override fun onSourceAvailable(data: Any) {
        // Drop the frame while the previous one is still being processed
        if (processing) {
            (data as MediaFrame).releaseBuffer()
            return
        }
        // Set before posting, so a frame arriving before the message runs is released and dropped.
        processing = true
        sendMessageInternal(MSG_INTERNAL_PROCESS, data)
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when (msg.what) {
            MSG_INTERNAL_PROCESS -> {
                val mediaFrame = msg.args as MediaFrame
                // Each exit path must release the buffer and clear processing, otherwise every
                // later frame would be dropped.
                if (mediaFrame.data == null || renderSurface == null) {
                    mediaFrame.releaseBuffer()
                    processing = false
                    return
                }

                L.e("GreenFilterProcess", "green process nv21 to rgba  start......")
                L.e("GreenFilterProcess", "green process nv21 to rgba  end......")
                mediaFrame.releaseBuffer()
                processing = false
            }
        }
    }

    companion object {
        private const val MSG_INTERNAL_PROCESS = -1000
    }
}
