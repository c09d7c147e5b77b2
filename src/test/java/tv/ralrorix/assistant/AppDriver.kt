package tv.ralrorix.assistant

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.ref.WeakReference
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.nio.ByteBuffer
import java.time.Duration

/**
 * Drives the app as a user would, under Robolectric: launches the manifest's launcher activity,
 * runs the main looper, follows the activities the app starts (and the results they return),
 * taps views by id or text through real touch events, types, presses back, answers Android's
 * permission request, and reads or draws what is on the screen (the activity and its dialogs).
 */
class AppDriver {
    val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
    private var answered: ShadowActivity.PermissionsRequest? = null
    private var toastsSeen = 0
    /** Activities the app started that the build doesn't hold (class names), oldest first. */
    val missing = ArrayList<String>()
    /** What the app asked other apps for (intents without a component: a gallery, a share sheet), oldest first. */
    val external = ArrayList<ShadowActivity.IntentForResult>()
    val toasts = ArrayList<String>()

    private var closed: Activity? = null

    /** The activity on top; when the app has closed them all, the last one. */
    val activity: Activity get() = stack.lastOrNull()?.first?.get() ?: closed!!

    init {
        // Android binds the app's services when it asks (FileDownloader's, Paho's); Robolectric hands bindService the binder given for its intent
        for (s in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services ?: emptyArray()) {
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.setupService(Class.forName(s.name) as Class<Service>)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setClassName(app, s.name), ComponentName(app, s.name), service.onBind(Intent(app, service.javaClass)))
        }
    }

    fun launch(): AppDriver {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        return settle()
    }

    /** Starts a screen of the app by its intent, as another app or a notification would. */
    fun open(intent: Intent): AppDriver {
        start(intent, -1)
        return settle()
    }

    /** Runs the main looper until it and the app's background requests have been quiet a while. */
    fun settle(): AppDriver {
        val looper = shadowOf(Looper.getMainLooper())
        var quietSince = System.currentTimeMillis()
        val end = quietSince + 20000
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            if (!looper.isIdle || follow() || giveSurfaces()) {
                looper.idle()
                quietSince = System.currentTimeMillis()
            } else {
                Thread.sleep(10)
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount()
            toasts += ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast().view?.let { view ->
                walk(view).filterIsInstance<TextView>().joinToString(" ") { it.text }
            } ?: ""
        }
        return this
    }

    /** Lets ms of the app's clock pass (its delayed messages and timers run). */
    fun waitMs(ms: Long): AppDriver {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return settle()
    }

    /**
     * Gives each shown TextureView its SurfaceTexture, as a hardware-accelerated window would when it
     * first draws it (Robolectric's windows don't). True when any got one.
     */
    private fun giveSurfaces(): Boolean {
        val waiting = windows().flatMap { walk(it).filterIsInstance<TextureView>().toList() }
            .filter { it.isShown && !it.isAvailable && it.surfaceTextureListener != null && it.width > 0 }
        for (view in waiting) {
            val texture = SurfaceTexture(0)
            view.setSurfaceTexture(texture)
            view.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, view.width, view.height)
        }
        return waiting.isNotEmpty()
    }

    /** Starts what the app asked to start, and closes what finished. True when anything changed. */
    private fun follow(): Boolean {
        var changed = false
        while (true) {
            val started = shadowOf(activity).nextStartedActivityForResult ?: break
            shadowOf(app).nextStartedActivity
            changed = true
            if (started.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) continue
            val name = started.intent.component?.className
            val cls = try { name?.let { Class.forName(it) } } catch (e: ClassNotFoundException) { null }
            if (cls == null) {
                // the phone's Alipay (phone()) opens the certification page it is handed
                started.intent.data?.takeIf { it.scheme == "alipays" }?.getQueryParameter("url")?.let { Thread { URL(it).readText() }.start() }
                if (name == null) external += started else missing += name
                continue
            }
            if (started.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                for (c in stack) c.first.get().finish()
            }
            start(started.intent, started.requestCode)
        }
        while (stack.isNotEmpty() && stack.last().first.get().isFinishing) {
            val (controller, requestCode) = stack.removeAt(stack.size - 1)
            controller.pause().stop().destroy()
            closed = controller.get()
            stack.removeAll { (c, _) -> if (c.get().isFinishing) { c.destroy(); true } else false }
            val next = stack.lastOrNull()?.first ?: break
            if (requestCode >= 0) {
                val done = shadowOf(controller.get())
                shadowOf(next.get()).receiveResult(controller.intent, done.resultCode, done.resultIntent)
            }
            next.restart().resume()
            changed = true
        }
        return changed
    }

    private fun start(intent: Intent, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val previous = stack.lastOrNull()?.first
        previous?.pause()
        stack += Robolectric.buildActivity(cls, intent).setup() to requestCode
        previous?.stop()
    }

    /** The visible windows of the current activity, bottom first: its own, then its dialogs. */
    fun windows(): List<View> = listOf(activity.window.decorView) + WindowManagerGlobal.getInstance().windowViews.filter { root ->
        var c = root.context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        root !== activity.window.decorView && c === activity && root.isShown
    }

    private fun <T : View> find(test: (View) -> T?): T? {
        for (root in windows().reversed()) {
            val found = walk(root).filter { it.isShown }.firstNotNullOfOrNull(test)
            if (found != null) return found
        }
        return null
    }

    private fun walk(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(walk(v.getChildAt(i)))
    }

    fun view(id: String): View {
        val resId = app.resources.getIdentifier(id, "id", app.packageName)
        return find { if (it.id == resId && resId != 0) it else null } ?: error("no view $id on ${activity.javaClass.simpleName}: ${texts()}")
    }

    fun tap(id: String): AppDriver {
        val v = view(id)
        return touch(v, v.width / 2f, v.height / 2f)
    }

    /** Taps the middle of a visible text (a view showing just it, else the link inside a view's text). */
    fun tapText(text: String): AppDriver {
        val v = find { tv -> if (tv is TextView && tv.text.toString() == text) tv else null }
            ?: find { tv -> if (tv is TextView && tv.text.toString().contains(text)) tv else null }
            ?: error("no text \"$text\" on ${activity.javaClass.simpleName}: ${texts()}")
        val layout = v.layout
        val offset = v.text.toString().indexOf(text) + text.length / 2
        val line = layout.getLineForOffset(offset)
        val x = layout.getPrimaryHorizontal(offset) + v.totalPaddingLeft - v.scrollX
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + v.totalPaddingTop - v.scrollY
        return touch(v, x, y)
    }

    /** Taps view id at a point given as fractions of its width and height. */
    fun tapAt(id: String, fx: Float, fy: Float): AppDriver {
        val v = view(id)
        return touch(v, v.width * fx, v.height * fy)
    }

    /** Taps item position of the list id. */
    fun tapItem(id: String, position: Int): AppDriver {
        waitMs(20) // a frame: the list lays out what changed
        val item = (view(id) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
        return touch(item, item.width / 2f, item.height / 2f)
    }

    /** Answers the app's last request to another app (the gallery's pick, say) as that app would. */
    fun answer(resultCode: Int, data: Intent?): AppDriver {
        shadowOf(activity).receiveResult(external.last().intent, resultCode, data)
        return settle()
    }

    /** Long-presses item from of the list id and drags it onto item to. */
    fun drag(id: String, from: Int, to: Int): AppDriver {
        waitMs(20)
        val list = view(id) as RecyclerView
        val start = IntArray(2).also { list.findViewHolderForAdapterPosition(from)!!.itemView.getLocationInWindow(it) }
        val end = IntArray(2).also { list.findViewHolderForAdapterPosition(to)!!.itemView.getLocationInWindow(it) }
        val half = list.findViewHolderForAdapterPosition(from)!!.itemView.width / 2f
        val looper = shadowOf(Looper.getMainLooper())
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + half, y + half, 0)
            list.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, start[0].toFloat(), start[1].toFloat())
        looper.idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // past the target a little: the list swaps once the item's edge goes beyond the target's
        for (step in 1..10) {
            send(MotionEvent.ACTION_MOVE, start[0] + (end[0] - start[0]) * step / 8f, start[1] + (end[1] - start[1]) * step / 8f)
            looper.idleFor(Duration.ofMillis(50))
        }
        send(MotionEvent.ACTION_UP, start[0] + (end[0] - start[0]) * 1.25f, start[1] + (end[1] - start[1]) * 1.25f)
        return settle()
    }

    private fun touch(v: View, x: Float, y: Float): AppDriver {
        val at = IntArray(2)
        v.getLocationInWindow(at)
        val root = v.rootView
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        return settle()
    }

    /** Drags a finger across a view from its right edge to its left (a list row's swipe menu). */
    fun swipe(id: String): AppDriver =
        stroke(view(id), 8) { v, i -> floatArrayOf(v.width * (9 - i) / 10f, v.height / 2f) }

    /** Drags a finger down from the top of a view, far (a list scrolled to its top, or pulled for more). */
    fun pull(id: String): AppDriver =
        stroke(view(id), 10) { v, i -> floatArrayOf(v.width / 2f, 10f + 150f * i) }

    /** A finger down, [steps] - 1 moves and up, 16 ms apart, at the points (in the view) that [at] gives for each step. */
    private fun stroke(v: View, steps: Int, at: (View, Int) -> FloatArray): AppDriver {
        val origin = IntArray(2)
        v.getLocationInWindow(origin)
        val time = SystemClock.uptimeMillis()
        for (i in 0..steps) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; steps -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val (x, y) = at(v, i)
            val event = MotionEvent.obtain(time, time + 16L * i, action, origin[0] + x, origin[1] + y, 0)
            v.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        return settle()
    }

    /** Types text at the end of an input, one key at a time. */
    fun type(id: String, text: String): AppDriver {
        val input = view(id) as EditText
        input.requestFocus()
        for (c in text) input.text.insert(input.selectionEnd.coerceAtLeast(0), c.toString())
        return settle()
    }

    /** The back key, to the top window (a dialog, else the activity). */
    fun back(): AppDriver {
        val root = windows().last()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            root.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        return settle()
    }

    /** The permissions the current activity asked Android for and nobody answered yet. */
    fun pendingPermissions(): List<String> {
        val request = shadowOf(activity).lastRequestedPermission
        return if (request == null || request === answered) emptyList() else request.requestedPermissions.toList()
    }

    /** Answers Android's permission dialog: allow or deny all it asks for. */
    fun answerPermissions(allow: Boolean): AppDriver {
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request")
        answered = request
        val permissions = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        return settle()
    }

    /** The texts on the screen, top window last; inputs show their text, or their hint in (); web pages their url. */
    fun texts(): List<String> = windows().flatMap { root ->
        walk(root).filter { it.isShown }.mapNotNull {
            when {
                it is WebView -> "web page: ${it.url}"
                it !is TextView -> null
                it.transformationMethod is PasswordTransformationMethod && it.text.isNotEmpty() -> "•".repeat(it.text.length)
                it.text.isNotEmpty() -> it.text.toString()
                it is EditText && it.hint != null -> "(${it.hint})"
                else -> null
            }
        }.toList()
    }

    /** Draws the screen (the activity's window and its dialogs, dimmed behind them) into a PNG. */
    fun screenshot(file: File): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // a TextureView (the camera preview) draws only with hardware acceleration, white here: it is left out
        val textures = windows().flatMap { walk(it).filterIsInstance<TextureView>().toList() }.associateWith { it.alpha }
        for (t in textures.keys) t.alpha = 0f
        for (root in windows()) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            if (root !== decor && params != null) {
                if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val gravity = params.gravity and Gravity.VERTICAL_GRAVITY_MASK
                val dx = (bitmap.width - root.width) / 2f
                val dy = when (gravity) {
                    Gravity.TOP -> 0f
                    Gravity.BOTTOM -> (bitmap.height - root.height).toFloat()
                    else -> (bitmap.height - root.height) / 2f
                }
                canvas.save()
                canvas.translate(dx, dy)
                root.draw(canvas)
                canvas.restore()
            } else {
                root.draw(canvas)
            }
        }
        for ((t, alpha) in textures) t.alpha = alpha
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The phone's cameras (with phone()): ShadowCamera's, that also give the preview texture a frame when started. */
    @Implements(Camera::class)
    class PhoneCamera : ShadowCamera() {
        private var texture: SurfaceTexture? = null

        @Implementation
        protected fun setPreviewTexture(texture: SurfaceTexture?) {
            this.texture = texture
        }

        @Implementation
        override fun startPreview() {
            super.startPreview()
            texture?.let { ReflectionHelpers.callStaticMethod<Any>(SurfaceTexture::class.java, "postEventFromNative", ClassParameter(WeakReference::class.java, WeakReference(it))) }
        }
    }

    companion object {
        /**
         * Loads the native stand-ins (target/native) into this class loader: Robolectric makes
         * System.loadLibrary a no-op, so the live rooms' natives are bound here.
         */
        fun loadNatives() {
            val dir = File(System.getProperty("java.library.path").split(File.pathSeparator).first())
            dir.listFiles { f -> f.name.endsWith(".so") }?.sorted()?.forEach { System.load(it.absolutePath) }
        }

        /**
         * The phone the live rooms run on: a back and a front camera (Robolectric's ShadowCamera,
         * PhoneCamera in the test's shadows), encoders, a microphone, mounted storage and Alipay.
         */
        fun phone() {
            for ((id, facing) in listOf(0 to Camera.CameraInfo.CAMERA_FACING_BACK, 1 to Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                ShadowCamera.addCameraInfo(id, Camera.CameraInfo().also { it.facing = facing })
            }
            // H.264 and AAC encoders that pass their input on, and a microphone that hears silence: one
            // buffer each 0.7 s, so that the app's main looper, which each buffer reaches, has quiet spells
            val codec = ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) }
            ShadowMediaCodec.addEncoder("video/avc", codec)
            ShadowMediaCodec.addEncoder("audio/mp4a-latm", codec)
            ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
                override fun readInDirectBuffer(buffer: ByteBuffer, size: Int, blocking: Boolean): Int {
                    Thread.sleep(700)
                    return size
                }
            })
            // its storage is mounted
            for (dir in RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED)
            // and an Alipay app, for the real-name check
            val alipay = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Alipay" } }
            shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay)
        }
    }
}
