/*
 * Draws a scene onto a window, offscreen or encoder surface, with all GL work going through one
 * Handler. In async mode the constructor starts a thread that runs run(), which builds an EglCore
 * sharing the texture source's context; prepareLooper then installs the handler. Requests sent
 * before that are kept in requestsBeforePrepare and replayed once mStarted is set. Callers post
 * surface, scene and draw messages, and drawSubScene checks its guards, optionally takes a pooled
 * or output framebuffer, renders through SceneRender, stamps a presentation time and swaps.
 * sendRelease posts a quit, and with sync it waits on releaseLock until run() has finished its
 * teardown.
 */
package com.ralrorix.stream.module.renderer

import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface

import com.ralrorix.stream.buffer.FrameBufferPool
import com.ralrorix.stream.buffer.ShareFrameBuffer
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.gles.EglCore
import com.ralrorix.stream.gles.GLFrameBuffer
import com.ralrorix.stream.gles.GlUtil
import com.ralrorix.stream.gles.OffscreenSurface
import com.ralrorix.stream.gles.WindowSurface
import com.ralrorix.stream.utils.FpsControl
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.stream.utils.L

/**
 * Renders a scene onto a window, offscreen or encoder surface.
 *
 * In async mode the GL work runs on its own looper thread.
 */
class SurfaceRender(private var sceneRender: SceneRender?, private val textureSource: TextureSource,
                    private val async: Boolean, private val isEncode: Boolean = false) : Runnable {

    /**
     * Message codes dispatched by the handler in prepareLooper; they only need to be distinct.
     */
    companion object {
        val TAG = "SceneRender"

        private const val MSG_SURFACE_AVAILABLE = 0
        private const val MSG_SURFACE_CHANGED = 1
        private const val MSG_SURFACE_PAUSE = 2
        private const val MSG_SURFACE_RESUME = 3
        private const val MSG_SURFACE_DESTROYED = 4
        private const val MSG_DRAW = 5
        private const val MSG_QUIT = 6
        private const val MSG_DRAW_CONTINUE = 7

        private const val MSG_SET_SCENE = 10
        private const val MSG_SET_ENCODE_SURFACE = 11
    }

    private val LOG_DEBUGGER = true

    private fun log(log: String) {
        if (LOG_DEBUGGER) {
            L.d("SUB_RENDERER", log)
        }
    }

    /**
     * Called after each draw that reaches the swap step, whether the swap succeeded or not, with
     * the wall-clock time in milliseconds.
     */
    interface OnSurfaceDrawOnceListener {
        fun onSurfaceDrawOnce(timestamp: Long)
    }

    fun setOnSurfaceDrawOnceListener(l: OnSurfaceDrawOnceListener) {
        this.onSurfaceDrawOnceListener = l
    }

    // Surface State
    private var mScene: SceneManager.SurfaceScene? = null
    private var mWindowSurface: WindowSurface? = null
    private var mOffscreenSurface: OffscreenSurface? = null
    private var mWindowSurfaceWidth: Int = 0
    private var mWindowSurfaceHeight: Int = 0
    /**
     * Orthographic projection with its origin at the bottom-left, recomputed whenever a nonzero
     * surface size arrives.
     */
    private val projectionMatrix = FloatArray(16)

    // GL
    private var mEglCore: EglCore? = null
    /**
     * Taken from textureSource in run(); released on quit or once the looper has ended.
     */
    private var shareEglContext: ShareEglContext? = null

    private var onSurfaceDrawOnceListener: OnSurfaceDrawOnceListener? = null

    /**
     * Set true in prepareLooper and read in sendMessage, both under the requestsBeforePrepare
     * lock, which decides whether a request is posted or queued.
     */
    @Volatile
    private var mStarted = false
    @Volatile
    private var fps: Int = 25

    /**
     * Decides per draw whether to drop a frame; setDisplayFps replaces it, so its dropping state
     * starts fresh.
     */
    private var fpsControl = FpsControl(fps)
    private val fpsCounter = FpsCounter()
    /**
     * Start of the current one-second window for fps logging; 0 until the first draw message.
     */
    private var startTime: Long = 0
    private var lastDrawTime: Long = 0
    private var drawTime: Long = 0

    @Volatile
    private var mPause = false
    @Volatile
    private var mSurfaceDestoryed = false

    private var isConvertToYuv = false
    private var isInOutputMode = false

    /**
     * Made only in output mode with YUV conversion, passed to renderFrameBuffer, and freed by
     * releaseSurface.
     */
    private var convertFrameBuffer: GLFrameBuffer? = null
    /**
     * When non-null, every draw goes through it; releaseSurface leaves it in place, so a later
     * encode surface reuses it.
     */
    private var outputFrameBuffer: GLFrameBuffer? = null

    private var rotation = 0
    private var verticalFlip = false
    private var horizontalFlip = false

    private var frameBufferPool: FrameBufferPool? = null

    /**
     * fps is also read by draw, where a value below 30 is passed to renderScene.
     */
    fun setDisplayFps(fps: Int) {
        this.fps = fps
        fpsControl = FpsControl(fps)
    }

    @Volatile
    private var drawOnes = false

    fun setDrawOnes(drawOnes: Boolean) {
        this.drawOnes = drawOnes
    }

    fun setConvertToYuv(convert: Boolean) {
        this.isConvertToYuv = convert
    }

    fun setOutputMode(output: Boolean) {
        this.isInOutputMode = output
    }

    /**
     * Degrees; 90 or 270 swaps the output framebuffer's size in initEncodeSurface and is passed to
     * renderFrameBuffer.
     */
    fun setRotation(r: Int) {
        this.rotation = r
    }

    fun setVerticalFlip(vflip: Boolean) {
        this.verticalFlip = vflip
    }

    fun setHorizontalFlip(hflip: Boolean) {
        this.horizontalFlip = hflip
    }

    fun setFrameBufferPool(pool: FrameBufferPool?) {
        this.frameBufferPool = pool
    }

    override fun run() {
        // Cleared first, so a sync sendRelease waits until this thread has finished its teardown.
        released = false
        Looper.prepare()
        this.shareEglContext = textureSource.getShareEglContext()
        // Without a share context the thread ends here with an exception and no handler is ever
        // made.
        val eglContext = this.shareEglContext?.objectSync ?: throw NullPointerException()
        // Shares the texture source's context so its textures can be sampled here; the recordable
        // flag lets encoder surfaces be made from it.
        val mEglCore = EglCore(eglContext, EglCore.FLAG_RECORDABLE)
        val looper = Looper.myLooper() ?: throw NullPointerException()

        prepareLooper(looper, mEglCore)
        // Blocks until MSG_QUIT calls quitSafely; the teardown below runs only after that.
        Looper.loop()

        this.mEglCore?.release()
        this.handler = null

        shareEglContext?.release()
        shareEglContext = null

        log("run end ...........   ")
        synchronized(requestsBeforePrepare) {
            requestsBeforePrepare.clear()
        }

        // Wakes any sendRelease waiting with sync.
        synchronized(releaseLock) {
            released = true;
            releaseLock.notify()
        }

        log("run  end   ")
    }

    @Volatile
    private var handler: Handler? = null
    private val requestsBeforePrepare = ArrayList<RequestMessage>()

    /**
     * In async mode this runs on the new thread; otherwise the owner must call it with its own
     * looper and EglCore before requests are posted rather than queued.
     */
    fun prepareLooper(looper: Looper, eglCore: EglCore) {
        this.mEglCore = eglCore

        this.handler = object : Handler(looper) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    MSG_SURFACE_AVAILABLE -> surfaceTextureAvailable(msg.obj as SurfaceInfo)
                    MSG_SET_ENCODE_SURFACE -> initEncodeSurface(msg.obj as Surface)
                    MSG_SURFACE_CHANGED -> surfaceTextureChange(msg.obj as SurfaceInfo)
                    MSG_SURFACE_DESTROYED -> releaseSurface()
                    MSG_DRAW -> {
                        if (startTime == 0L) {
                            startTime = System.currentTimeMillis()
                        }
                        drawSubScene()
                    }
                    MSG_DRAW_CONTINUE -> {
                        if (startTime == 0L) {
                            startTime = System.currentTimeMillis()
                        }
                        drawSubScene()
                        // Re-posts itself, so drawing repeats until sendStopDrawContinue removes
                        // the pending message or the looper quits.
                        sendEmptyMessage(MSG_DRAW_CONTINUE)
                    }
                    MSG_SET_SCENE -> mScene = msg.obj as SceneManager.SurfaceScene
                    MSG_QUIT -> {
                        log("exec quit cmd  " + async + "   ")
                        mStarted = false
                        releaseSurface()
                        // The own GL thread also tears down its GL state and stops its looper
                        if (async) {
                            sceneRender?.releaseGL()
                            sceneRender = null
                            Looper.myLooper()!!.quitSafely()

                            mEglCore?.release()
                            mEglCore = null
                            shareEglContext?.release()
                            shareEglContext = null
                        }

                        // In non-async mode the handler is dropped, and because mStarted is false,
                        // later requests are queued instead of posted.
                        mEglCore = null
                        handler = null
                    }
                    else -> {
                    }
                }
            }
        }

        // SceneRender needs a current context for prepareGl, so the context is made current with
        // no surface bound.
        if (async) {
            sceneRender = SceneRender()
            mEglCore?.makeCurrent(null, null)
            sceneRender?.prepareGl()
        }

        // Setting mStarted and replaying under the same lock keeps queued requests ahead of any
        // new ones, since sendMessage also takes this lock.
        synchronized(requestsBeforePrepare) {
            mStarted = true
            requestsBeforePrepare.forEach { r ->
                handler?.let {
                    val message = it.obtainMessage(r.what, r.arg1, r.arg2, r.obj)
                    message?.sendToTarget()

                }
            }
        }

        log("send message ready now   " + mStarted + "   " + async + "  ")
    }

    inner class SurfaceInfo {
        var surface: SurfaceTexture? = null
        var height: Int = 0
        var width: Int = 0
    }

    inner class RequestMessage(var what: Int, var arg1: Int, var arg2: Int, var obj: Any?)

    /**
     * A non-null SurfaceTexture gets a window surface; null gets an offscreen surface of the given
     * size, for example 640x360.
     */
    private fun initSubScene(info: SurfaceInfo) {
        log("initSubScene    w : ${info.width}  h   :    ${info.height}  ${info.surface == null}  ")
        if (info.surface != null) {
            mWindowSurface = WindowSurface(mEglCore ?: throw NullPointerException(),
                    info.surface ?: throw NullPointerException())

        } else {
            log("initSubScene   add offscreen surface ")
            mOffscreenSurface = OffscreenSurface(mEglCore ?: throw NullPointerException(), info.width, info.height)
        }

        mWindowSurfaceWidth = info.width
        mWindowSurfaceHeight = info.height

        /**
         * A zero size skips the projection and leaves mSurfaceDestoryed unchanged, so drawing
         * stays off until a sized surface arrives.
         */
        if (info.width == 0 || info.height == 0) {
            return
        }

        Matrix.orthoM(projectionMatrix, 0,
                0.0f, mWindowSurfaceWidth.toFloat(),
                0.0f, mWindowSurfaceHeight.toFloat(),
                -1.0f, 1.0f)

        mSurfaceDestoryed = false
    }

    /**
     * Runs on the GL thread and leaves the encoder surface current; its size comes from EGL rather
     * than from the caller.
     */
    private fun initEncodeSurface(surface: Surface) {
        this.mWindowSurface = WindowSurface(mEglCore ?: throw NullPointerException(), surface, true)
        mWindowSurfaceWidth = mWindowSurface?.width ?: throw NullPointerException()
        mWindowSurfaceHeight = mWindowSurface?.height ?: throw NullPointerException()
        mWindowSurface?.makeCurrent()
        if (isInOutputMode) {
            if (outputFrameBuffer == null) {
                // A rotation of 90 or 270 turns the buffer onto the surface, so it is made with
                // the surface's width and height swapped.
                outputFrameBuffer = if (rotation == 90 || rotation == 270) GlUtil.prepareFrameBuffer(mWindowSurfaceHeight, mWindowSurfaceWidth)
                        else GlUtil.prepareFrameBuffer(mWindowSurfaceWidth, mWindowSurfaceHeight)
            }
            // The conversion buffer always uses the surface's own size, with no swap for rotation.
            if (isConvertToYuv && convertFrameBuffer == null) {
                convertFrameBuffer = GlUtil.prepareFrameBuffer(mWindowSurfaceWidth, mWindowSurfaceHeight)
            }
        }
        // As in initSubScene, a surface of no size (EGL could not tell it) gets no projection.
        if ((outputFrameBuffer?.w ?: mWindowSurfaceWidth) == 0 || (outputFrameBuffer?.h ?: mWindowSurfaceHeight) == 0) {
            return
        }
        // Example: a 1280x720 encoder surface with rotation 90 gets a 720x1280 output buffer, so
        // the projection spans 0..720 by 0..1280.
        Matrix.orthoM(projectionMatrix, 0,
                0.0f, (outputFrameBuffer?.w ?: mWindowSurfaceWidth).toFloat(),
                0.0f, (outputFrameBuffer?.h ?: mWindowSurfaceHeight).toFloat(),
                -1.0f, 1.0f)
        mSurfaceDestoryed = false

        log("initEncodeSurface    w : ${mWindowSurfaceWidth}  h   :    ${mWindowSurfaceHeight}" +
                "    output  ${outputFrameBuffer?.w} x  ${outputFrameBuffer?.h} ")
    }

    private fun surfaceTextureAvailable(info: SurfaceInfo) {
        initSubScene(info)
    }

    /**
     * Only the size and projection change here; the EGL surfaces are not rebuilt.
     */
    private fun surfaceTextureChange(info: SurfaceInfo) {
        log("surfaceTextureChange    w : ${info.width}  h   :    ${info.height}    window surface   ${mWindowSurface?.width}   :  ${mWindowSurface?.height} ")

        mWindowSurfaceWidth = info.width
        mWindowSurfaceHeight = info.height

        if (info.width == 0 || info.height == 0) {
            return
        }

        Matrix.orthoM(projectionMatrix, 0,
                0.0f, mWindowSurfaceWidth.toFloat(),
                0.0f, mWindowSurfaceHeight.toFloat(),
                -1.0f, 1.0f)
    }

    private fun drawSubScene() {
        System.currentTimeMillis()

        // The checks run cheapest first, and any one of them ends this frame without touching GL.
        if (mSurfaceDestoryed
                || !mStarted) {
            return
        }

        if (mOffscreenSurface == null
                && mWindowSurface == null) {
            return
        }

        if (mPause) {
            return
        }

        if (!isEncode && mScene == null) {
            return
        }

        // An encode render with a pool may draw from pooled frames alone, without a scene.
        if (isEncode && frameBufferPool == null && mScene == null) {
            return
        }

        if (fpsControl.isDropFrame()) {
            return
        }

        // Asks the pool for a shared buffer, passing whether this is a non-encode render; a null
        // pool gives null.
        val shareFrameBuffer: ShareFrameBuffer? = frameBufferPool?.allocate(!isEncode)

        if (isEncode && mScene == null && shareFrameBuffer == null) {
            return
        }

        var fbo: GLFrameBuffer? = shareFrameBuffer?.getFrameBuffer()

        val outputFboDraw: Boolean = outputFrameBuffer != null
        // In output mode, the output framebuffer replaces any pooled buffer.
        if (outputFboDraw) {
            if (fbo != null) {
                log("render error output mode but framebuffer exits")
            }
            fbo = if (isConvertToYuv)
                outputFrameBuffer
            else
                outputFrameBuffer
        }

        // A non-encode render first draws the scene into the framebuffer; on failure the pooled
        // buffer goes back and the frame ends.
        if (fbo != null && !isEncode && !draw(fbo, outputFboDraw)) {
            log("render error or draw fbo failed...............")
            shareFrameBuffer?.release()
            return
        }

        // Rebinds the surface after the framebuffer draw; if both surfaces exist, the window
        // surface is current last.
        if (!isEncode) {
            mOffscreenSurface?.makeCurrent()
            mWindowSurface?.makeCurrent()
        }

        var timestamp: Long
        var drawSuccess = false
        // Framebuffer path: renderFrameBuffer copies the buffer onto the surface with rotation and
        // flips applied, and the buffer's own timestamp becomes the presentation time.
        if (fbo != null) {
            sceneRender?.renderFrameBuffer(mWindowSurfaceWidth, mWindowSurfaceHeight,
                    rotation, verticalFlip, horizontalFlip, fbo, convertFrameBuffer)
            mWindowSurface?.setPresentationTime(fbo.timestamp)
            timestamp = fbo.timestamp * 1000L * 1000L
            // Logs when two consecutive scaled framebuffer timestamps differ by more than
            // 100,000,000.
            if (drawTime > 0 && timestamp - drawTime > 100 * 1000000) {
                L.debug("RalroRixMax-FPS", "Video DEAW_TIME RENDER TIME_USE>100mm( $timestamp ) ")
            }
            drawTime = timestamp

            if (isConvertToYuv) {
                log("convert to yuv one frame")
            }
            drawSuccess = true
        } else {
            // Without a framebuffer, the scene is drawn straight to the current surface. The time
            // comes from the renderer, or else from the wall clock in milliseconds times
            // 1,000,000.
            drawSuccess = draw(null)
            timestamp = sceneRender?.getCurrentRenderTimestamp() ?: (System.currentTimeMillis() * 1000 * 1000)
            mWindowSurface?.setPresentationTime(timestamp)
            mOffscreenSurface?.setPresentationTime(timestamp)
        }

        // The pooled buffer is returned on every path that reaches here, before the swap.
        shareFrameBuffer?.release()

        if (!drawSuccess) {
            log("render scene draw failed")
            return
        }

        var swapResult: Boolean
        swapResult = false

        // Short-circuits, so the offscreen surface is swapped only when no window surface swapped
        // successfully.
        swapResult = mWindowSurface?.swapBuffers() == true ||
                mOffscreenSurface?.swapBuffers() == true

        onSurfaceDrawOnceListener?.onSurfaceDrawOnce(System.currentTimeMillis())

        // A failed swap marks the surface destroyed, which stops draws until a surface is
        // initialised again.
        if (!swapResult) {
            log("share scene render swap buffer failed id")
            GlUtil.checkGlError("scene render swap buffer failed")
            mSurfaceDestoryed = true
        }

        fpsCounter.count()

        val endTimeStamp = System.currentTimeMillis()

        // Once a second the counter is rolled over and logged under the encode, framebuffer or
        // direct label.
        if (endTimeStamp - startTime >= 1000) {
            fpsCounter.update()
            startTime = endTimeStamp
            if (isEncode) {
                log("encode surface request  " + fps + "  surface real render fps " + fpsCounter.getFps() +
                        "  real   total fps   " + fpsCounter.getTotalFps() + " ")
            } else if (fbo != null) {
                log("produre surface request  " + fps + "  surface real render fps " + fpsCounter.getFps() +
                        "  real   total fps   " + fpsCounter.getTotalFps() + " ")
            } else {
                log("normal surface request  " + fps + "  surface real render fps " + fpsCounter.getFps() +
                        "  real   total fps   " + fpsCounter.getTotalFps() + " ")
            }
            fpsCounter.reset()
        }
        lastDrawTime = endTimeStamp
    }

    /**
     * Returns whether renderScene reported success; with a framebuffer, the framebuffer is bound
     * around the draw and then restored to 0.
     */
    private fun draw(fbo: GLFrameBuffer?, useFboRegin: Boolean = false): Boolean {
        /*fbo*/
        if (fbo != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.framebuffer)
        }

        /*viewPort*/
        var viewPortWidth = mWindowSurfaceWidth
        var viewPortHeight = mWindowSurfaceHeight

        // In output mode the viewport takes the framebuffer's size, for example 720x1280, instead
        // of the surface's.
        if (useFboRegin) {
            viewPortWidth = fbo?.w ?: throw NullPointerException()
            viewPortHeight = fbo?.h ?: throw NullPointerException()
        }

        /*draw*/
        var drawSuccess = false
        drawSuccess = sceneRender?.renderScene(viewPortWidth, viewPortHeight,
                mScene ?: throw NullPointerException(), textureSource, projectionMatrix,
                fps < 30
        ) == true

        // When isFSQ625 returns true, waits for all GL commands to complete before returning.
        if (RalrorixCamera.isFSQ625()) {
            GLES30.glFinish()
        }

        /*fbo*/
        if (fbo != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            // Stamps the buffer so drawSubScene can use the stamp as the presentation time.
            fbo.timestamp = sceneRender?.getCurrentRenderTimestamp()
                    ?: (System.currentTimeMillis() * 1000 * 1000)
        }
        return drawSuccess
    }

    /**
     * Passing a null surface requests an offscreen surface of width by height.
     */
    fun sendSurfaceAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        val info = SurfaceInfo()
        info.surface = surface
        info.width = width
        info.height = height
        log("sendSurfaceAvailable    w : ${info.width}  h   :    ${info.height}  ")
        sendMessage(MSG_SURFACE_AVAILABLE, 0, 0, info)
    }

    /**
     * Frees the conversion buffer and both EGL surfaces; the output framebuffer is kept.
     */
    private fun releaseSurface() {
        if (convertFrameBuffer != null) {
            GlUtil.releaseFrameBuffer(convertFrameBuffer ?: throw NullPointerException())
            convertFrameBuffer = null
        }


        mOffscreenSurface?.release()

        mWindowSurface?.release()
        mWindowSurface = null
        mOffscreenSurface = null
    }

    /**
     * Only a flag read by drawSubScene; no message is sent, so it takes effect on the next draw.
     */
    fun setSurfacePause() {
        mPause = true
    }

    fun setSurfaceResume() {
        mPause = false
    }

    fun setEncodeSurface(surface: Surface) {
        sendMessage(MSG_SET_ENCODE_SURFACE, 0, 0, surface)
    }

    fun getSurfaceWidth(): Int {
        return mWindowSurfaceWidth
    }

    fun getSurfaceHeight(): Int {
        return mWindowSurfaceHeight
    }

    fun sendSurfaceChanged(surface: SurfaceTexture, width: Int, height: Int) {
        val info = SurfaceInfo()
        info.surface = surface
        info.width = width
        info.height = height
        log("sendSurfaceAvailable    w : ${info.width}  h   :    ${info.height}  ")
        sendMessage(MSG_SURFACE_CHANGED, 0, 0, info)
    }

    fun setRenderScene(scene: SceneManager.SurfaceScene) {
        sendMessage(MSG_SET_SCENE, 0, 0, scene)
    }

    /**
     * The flag is set on the caller's thread first, so draws already queued stop before the
     * release message is handled.
     */
    fun sendSurfaceDestroyed() {
        mSurfaceDestoryed = true
        sendMessage(MSG_SURFACE_DESTROYED, 0, 0, null)
    }

    private val releaseLock = Object()
    @Volatile
    private var released = true

    /**
     * Placed after every field declaration, so all fields are initialised before the new thread
     * can run run().
     */
    init {
        // Async mode renders on its own GL thread
        if (async) {
            Thread(this, "subSceneRender").start()
        }
    }

    fun sendRelease(sync: Boolean = false) {
        log("sendRelease " + sync + "   " + async + "  ")
        sendMessage(MSG_QUIT, 0, 0, null)
        // Cleared after posting the quit, so later requests are queued rather than posted.
        mStarted = false
        if (async && sync) {
            synchronized(releaseLock) {
                while (!released) {
                    try {
                        // Waits in 500 ms steps, rechecking released; interrupts are ignored, so
                        // the loop ends only when run() finishes.
                        releaseLock.wait(500)
                    } catch (e: InterruptedException) {
                    }
                }
            }
            log("sendRelease   unlocked " + sync + "   " + async + "  ")
        } else if (!async) {
            // Without async the surfaces are also released here on the caller's thread.
            releaseSurface()
        }
    }

    /**
     * Posts to the handler once mStarted is true; otherwise the request is queued for
     * prepareLooper to replay.
     */
    private fun sendMessage(what: Int, arg1: Int, arg2: Int, obj: Any?) {
        synchronized(requestsBeforePrepare) {
            if (mStarted) {

                handler?.sendMessage(handler?.obtainMessage(what, arg1, arg2, obj))
            } else {
                log("send message not ready.....  " + what + "   " + mStarted + "   " + async + "  ")
                requestsBeforePrepare.add(RequestMessage(what, arg1, arg2, obj))
            }
        }
    }

    fun sendDraw() {
        // On the handler's own thread the frame is drawn at once instead of being queued.
        if (handler?.looper == Looper.myLooper()) {
            drawSubScene()
        } else
            sendMessage(MSG_DRAW, 0, 0, null)
    }

    fun sendDrawWithContinue() {
        sendMessage(MSG_DRAW_CONTINUE, 0, 0, null)
    }

    fun sendStopDrawContinue() {
        // Removes only queued continue messages.
        handler?.removeMessages(MSG_DRAW_CONTINUE)
    }
}
