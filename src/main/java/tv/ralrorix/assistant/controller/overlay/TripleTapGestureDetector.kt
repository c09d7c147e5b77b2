package tv.ralrorix.assistant.controller.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.ViewConfiguration

import com.ralrorix.stream.L

class TripleTapGestureDetector
/**
 * Creates a TripleTapGestureDetector with the supplied listener.
 * Without a handler you may only use this constructor from a [android.os.Looper] thread.
 * @param context the application's context
 * @param mTripleTapListener the listener invoked for all the callbacks, this must
 * not be null.
 * @param handler the handler to use
 */
constructor(
    val context: Context? = null,
    private val mTripleTapListener: OnTripleTapListener,
    handler: Handler? = null,
) {

    private val DOUBLE_TAP_MIN_TIME = 40

    private val DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout()
    private var mIsDoubleTapping = false
    private var mIsTripleTapping = false
    private var mLastFocusX = 0f
    private var mLastFocusY = 0f
    private var mDownFocusX = 0f
    private var mDownFocusY = 0f
    private var mStillDown = false
    private var mInLongPress = false
    private var mAlwaysInTapRegion = false
    private var mAlwaysInBiggerTapRegion = false
    private var mCurrentDownEvent: MotionEvent? = null
    private var mPreviousUpEvent: MotionEvent? = null

    /**
     * True when a tap timeout fired while the finger was still down;
     * the tap is then reported on the following up event.
     */
    private var mDeferConfirmSingleTap = false
    private var mHandler: Handler? = null
    private var mTouchSlopSquare = 0
    private var mDoubleTapTouchSlopSquare = 0
    private var mDoubleTapSlopSquare = 0

    /**
     * Accepts MotionEvents and dispatches events to a [OnTripleTapListener] when appropriate.
     *
     *
     * Applications should pass a complete and consistent event stream to this method.
     * A complete and consistent event stream involves all MotionEvents from the initial
     * ACTION_DOWN to the final ACTION_UP or ACTION_CANCEL.
     *
     * @param ev The MotionEvent supplied by the caller.
     * @return true if the event is consumed, else false.
     */
    @SuppressLint("Recycle")
    fun onTouchEvent(ev: MotionEvent): Boolean {
        var handled = false
        val action = ev.action
        val pointerUp = action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_POINTER_UP
        val skipIndex = if (pointerUp) ev.actionIndex else -1
        // Determine focal point
        var sumX = 0f
        var sumY = 0f
        val count = ev.pointerCount
        for (i in 0 until count) {
            if (skipIndex == i) continue
            sumX += ev.getX(i)
            sumY += ev.getY(i)
        }
        // The lifted pointer is excluded from the focus. For example, pointers at x=100 and x=300
        // with the second lifting give 100 / 1 = 100. POINTER_UP always comes with at least two
        // pointers, so div is never 0.
        val div = if (pointerUp) count - 1 else count
        val focusX = sumX / div
        val focusY = sumY / div

        when (action and MotionEvent.ACTION_MASK){
            // A second finger ends any tap sequence in progress.
            MotionEvent.ACTION_POINTER_DOWN -> {
                mLastFocusX = focusX
                mDownFocusX = mLastFocusX
                mLastFocusY = focusY
                mDownFocusY = mLastFocusY
                cancelTaps()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                mLastFocusX = focusX
                mDownFocusX = mLastFocusX
                mLastFocusY = focusY
                mDownFocusY = mLastFocusY
            }

            MotionEvent.ACTION_UP -> {
                mStillDown = false
                val currentUpEvent = MotionEvent.obtain(ev)
                // The tap was already reported on down, so the up only resets state.
                if (mIsTripleTapping) {
                    // The triple tap was already reported on down
                } else if (mInLongPress) {
                    mHandler?.removeMessages(TAP)
                    mHandler?.removeMessages(DOUBLE)
                    mInLongPress = false
                } else if (mAlwaysInTapRegion) {
                    // A TAP or DOUBLE timer fired while the finger was down, so the tap is
                    // reported now, as a double if this was the second tap.
                    if (mDeferConfirmSingleTap) {
                         if (mIsDoubleTapping) mTripleTapListener.onDoubleTap(ev) else mTripleTapListener.onSingleTap(ev)
                    }
                }
                mPreviousUpEvent?.recycle()
                mPreviousUpEvent = currentUpEvent
                mIsDoubleTapping = false
                mIsTripleTapping = false
                mDeferConfirmSingleTap = false
                mHandler?.removeMessages(SHOW_PRESS)
                mHandler?.removeMessages(LONG_PRESS)
            }

            MotionEvent.ACTION_DOWN -> {
                // Pending messages are read before they are removed, because removing them erases
                // which tap this is.
                val hadTapMessage = mHandler?.hasMessages(TAP) ?: false
                val hadDoubleTapMessage = mHandler?.hasMessages(DOUBLE) ?: false
                if (hadTapMessage) mHandler?.removeMessages(TAP)
                if (hadDoubleTapMessage) mHandler?.removeMessages(DOUBLE)
                L.d("TRIPLE", "hadTap : " + hadTapMessage + " had doubleTap " + hadDoubleTapMessage)
                L.d("TRIPLE", "down state : " + (mCurrentDownEvent != null) + "  " + (mPreviousUpEvent != null))
                 // The second tap needs a pending TAP message and the third a pending DOUBLE
                 // message, so each tap must land before the previous timer fires. At the third
                 // down, mCurrentDownEvent still holds the second tap's down.
                 if (mCurrentDownEvent != null
                    && mPreviousUpEvent != null
                     && hadTapMessage
                     && isConsideredDoubleTap(
                        mCurrentDownEvent!!, mPreviousUpEvent!!, ev
                    )
                ) {
                    L.d("TRIPLE", "This is a second tap ")
                    // This is a second tap
                    mIsDoubleTapping = true
                    // This restarts the window. If DOUBLE fires with the finger up, a double tap
                    // is reported; a third down before then makes it a triple.
                    mHandler?.sendEmptyMessageDelayed(DOUBLE, DOUBLE_TAP_TIMEOUT.toLong())
                }else if (mCurrentDownEvent != null
                     && mPreviousUpEvent != null
                     && hadDoubleTapMessage
                     && isConsideredDoubleTap(
                         mCurrentDownEvent!!, mPreviousUpEvent!!, ev
                     )
                 ) {
                     L.d("TRIPLE", "This is a third tap ")
                     mIsTripleTapping = true
                     // The triple tap is reported at once on the third down, with the previous
                     // down event. It is the only path that makes onTouchEvent return true, and it
                     // must run before that event is recycled below.
                     handled = mTripleTapListener.onTripleTap(mCurrentDownEvent)
                }else {
                     L.d("TRIPLE", "This is a first tap ")
                     // If TAP fires before another down arrives, a single tap is reported with
                     // this down event.
                     mHandler?.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT.toLong())
                }
                mLastFocusX = focusX
                mDownFocusX = mLastFocusX
                mLastFocusY = focusY
                mDownFocusY = mLastFocusY
                // The previous copy is recycled before it is replaced, because obtain() allocates
                // a new event each time.
                mCurrentDownEvent?.recycle()

                mCurrentDownEvent = MotionEvent.obtain(ev)
                mAlwaysInTapRegion = true
                mAlwaysInBiggerTapRegion = true
                mStillDown = true
                mInLongPress = false
                mDeferConfirmSingleTap = false

                mHandler?.sendEmptyMessageAtTime(SHOW_PRESS, mCurrentDownEvent!!.downTime + TAP_TIMEOUT)
            }

            MotionEvent.ACTION_MOVE -> {
                // Squared distances avoid a square root. For example, deltas 3 and 4 give 25,
                // which is within a touch slop of 8 (64).
                if (!mIsTripleTapping && mAlwaysInTapRegion) {
                    val deltaX = (focusX - mDownFocusX).toInt()
                    val deltaY = (focusY - mDownFocusY).toInt()
                    val distance = deltaX * deltaX + deltaY * deltaY
                    if (distance > mTouchSlopSquare) {
                        mLastFocusX = focusX
                        mLastFocusY = focusY
                        mAlwaysInTapRegion = false
                        // mHandler is always assigned in init, so it is non-null here. Leaving the
                        // tap region drops the pending single tap.
                        mHandler!!.removeMessages(TAP)
                        mHandler!!.removeMessages(SHOW_PRESS)
                        mHandler!!.removeMessages(LONG_PRESS)
                    }
                    // Once past this radius, isConsideredDoubleTap rejects the next down.
                    if (distance > mDoubleTapTouchSlopSquare) {
                        mAlwaysInBiggerTapRegion = false
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                cancel()
            }
        }

        return handled
    }

    private fun isConsideredDoubleTap(
        firstDown: MotionEvent, firstUp: MotionEvent, secondDown: MotionEvent
    ): Boolean {
        if (!mAlwaysInBiggerTapRegion) {
            return false
        }
        val deltaTime = secondDown.eventTime - firstUp.eventTime
        // The gap from the previous up to this down must fall between 40 ms and the system
        // double-tap timeout. Faster repeats are rejected.
        if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
            return false
        }
        // This compares the first pointer's raw x and y, truncated to whole pixels. The comparison
        // below is strict.
        val deltaX: Int = firstDown.x.toInt() - secondDown.x.toInt()
        val deltaY: Int = firstDown.y.toInt() - secondDown.y.toInt()
        return deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare
    }

    private fun cancel() {
        mHandler?.removeMessages(SHOW_PRESS)
        mHandler?.removeMessages(LONG_PRESS)
        mHandler?.removeMessages(TAP)
        mHandler?.removeMessages(DOUBLE)
        mIsDoubleTapping = false
        mIsTripleTapping = false
        mStillDown = false
        mAlwaysInTapRegion = false
        mAlwaysInBiggerTapRegion = false
        mDeferConfirmSingleTap = false
        mInLongPress = false
    }

    // Unlike cancel, this keeps mStillDown, because a finger is still on the screen.
    private fun cancelTaps() {
        mHandler?.removeMessages(SHOW_PRESS)
        mHandler?.removeMessages(LONG_PRESS)
        mHandler?.removeMessages(TAP)
        mHandler?.removeMessages(DOUBLE)
        mIsDoubleTapping = false
        mIsTripleTapping = false
        mAlwaysInTapRegion = false
        mAlwaysInBiggerTapRegion = false
        mDeferConfirmSingleTap = false
        mInLongPress = false
    }

    @SuppressLint("HandlerLeak")
    class GestureHandler : Handler {
        private val detector: TripleTapGestureDetector

        /**
         * The no-argument Handler constructor binds to the calling thread's Looper, so it must be
         * created on a Looper thread.
         */
        constructor(detector: TripleTapGestureDetector) : super() {
            this.detector = detector
        }

        constructor(detector: TripleTapGestureDetector, handler: Handler) : super(handler.looper) {
            this.detector = detector
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SHOW_PRESS -> {}
                LONG_PRESS -> {}
                TAP ->                     // If the user's finger is still down, do not count it
                    // as a tap
                    if (!detector.mStillDown) {
                        detector.mTripleTapListener.onSingleTap(detector.mCurrentDownEvent)
                    } else {
                        // The tap is held until ACTION_UP while the finger is still down.
                        detector.mDeferConfirmSingleTap = true
                    }
                DOUBLE ->                     // If the user's finger is still down, do not count it
                    // as a tap
                    if (!detector.mStillDown) {
                        detector.mTripleTapListener.onDoubleTap(detector.mCurrentDownEvent)
                    } else {
                        detector.mDeferConfirmSingleTap = true
                    }

                else -> throw RuntimeException("Unknown message $msg")
            }
        }
    }

    private fun init(context: Context?) {
        val touchSlop: Int
        val doubleTapTouchSlop: Int
        val doubleTapSlop: Int
        // Without a context, unscaled static slops are used and the double-tap slop is a fixed
        // 100.
        if (context == null) {
            //noinspection deprecation
            touchSlop = ViewConfiguration.getTouchSlop()
            doubleTapTouchSlop = touchSlop
            doubleTapSlop = DOUBLE_TAP_SLOP
        } else {
            val configuration = ViewConfiguration.get(context)
            touchSlop = configuration.scaledTouchSlop
            // This uses the scaled touch slop, so it scales with screen density.
            doubleTapTouchSlop = touchSlop
            doubleTapSlop = configuration.scaledDoubleTapSlop
        }
        mTouchSlopSquare = touchSlop * touchSlop
        mDoubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop
    }

    private val DOUBLE_TAP_SLOP = 100

    private val TAP_TIMEOUT = ViewConfiguration.getTapTimeout()

    // Kotlin runs initializers in declaration order, so DOUBLE_TAP_SLOP and TAP_TIMEOUT above are
    // already set when init(context) reads them. Moving this block above them would leave them at
    // 0.
    init {
        mHandler = if (handler != null) {
            GestureHandler(this, handler)
        } else {
            GestureHandler(this)
        }
        init(context)
    }


    /**
     * The listener that is used to notify when gestures occur.
     */
    interface OnTripleTapListener {

        /**
         * Notified when a single tap occurs.
         *
         * @param e The motion event of the tap.
         * @return true if the event is consumed, else false
         */
        fun onSingleTap(e: MotionEvent?): Boolean

        /**
         * The user has performed a double tap.
         *
         * @param e The motion event of the double tap.
         * @return true if the event is consumed, else false
         */
        fun onDoubleTap(e: MotionEvent?): Boolean

        /**
         * The user has performed a triple tap.
         *
         * @param e The down motion event of the previous tap.
         * @return true if the event is consumed, else false
         */
        fun onTripleTap(e: MotionEvent?): Boolean

    }

    // These are message codes for mHandler. TAP and DOUBLE carry the single- and double-tap
    // timeouts.
    companion object {
        private const val SHOW_PRESS = 1
        private const val LONG_PRESS = 2
        private const val TAP = 3
        private const val DOUBLE = 4
    }

}
