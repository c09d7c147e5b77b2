/*
 * Keeps one shared holder that opens, reuses and releases camera devices for slots 0 and 1. Each
 * slot records the device proxy, its parameters, its id and whether it is open. open() reuses a
 * held device by reconnecting it and reapplying the saved parameters; otherwise it opens a new
 * one, through the Android manager or through the mock cameras when mock info is set, and saves
 * its parameters. release() stops the preview of an open device and then calls strongRelease(),
 * which releases the device and resets its slot. When the debug flag is on, open and release also
 * record a timestamped stack snapshot in a short list.
 */
package com.ralrorix.stream.component.camera

import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import java.text.SimpleDateFormat

//体现的时单例模式和设计模式中的门面模式
class CameraHolder private constructor() {
    /**
     * Epoch-millisecond deadline set by keep(time); each successful open() puts it back to 0.
     */
    private var mKeepBeforeTime: Long = 0
    private val DEBUG = true
    /**
     * Filled by init only for keys 0 and 1, so callers must pass one of those ids; any other id
     * gives null and the !! lookups throw.
     */
    private val cameraStates = HashMap<Int, CameraState>()

    private fun log(s: String) {
        if (DEBUG) Log.d("Camera_Device", s)
    }

    // We store the camera parameters when we actually open the device,
    // so we can restore them in the subsequent open() requests by the user.
    class CameraState(
        var cameraId: Int,
        var cameraOpened: Boolean
    ) {
        /**
         * Kept after release() only until strongRelease() clears it; while non-null, open()
         * reconnects it instead of opening anew.
         */
        var mCameraDevice: ICameraManager.CameraProxy? = null
        /**
         * Captured at the first successful open and pushed back onto the device on every later
         * reconnect.
         */
        var mParameters: Camera.Parameters? = null
    }

    init {
        // A cameraId of -1 marks a slot that holds no device.
        cameraStates[0] = CameraState(-1, false)
        cameraStates[1] = CameraState(-1, false)
    }

    private var sAndroidCameraManager: AndroidCameraManagerImpl? = null

    /**
     * Created lazily on first use; synchronization keeps concurrent callers from each building
     * their own manager.
     */
    @Synchronized
    fun getAndroidCameraManager(): ICameraManager {
        if (sAndroidCameraManager == null) {
            sAndroidCameraManager = AndroidCameraManagerImpl()
        }
        return sAndroidCameraManager!!
    }

    @Synchronized
    fun open(
        handler: Handler?,
        cameraId: Int,
        cb: ICameraManager.CameraOpenErrorCallback?
    ): ICameraManager.CameraProxy? {
        if (DEBUG_OPEN_RELEASE) {
            collectState(cameraId, cameraStates[cameraId]?.mCameraDevice)
            if (cameraStates[cameraId]!!.cameraOpened) {
                log("double open")
                dumpStates()
            }
        }

        if (cameraStates[cameraId]?.mCameraDevice != null
            && cameraStates[cameraId]!!.cameraId != cameraId
        ) {
            // The held device belongs to a different camera id, drop it first.
            cameraStates[cameraId]?.mCameraDevice!!.release()
            cameraStates[cameraId]?.mCameraDevice = null
            cameraStates[cameraId]!!.cameraId = -1
        }

        // Fresh-open path: the slot has no device, either never opened or cleared by
        // strongRelease().
        if (cameraStates[cameraId]?.mCameraDevice == null) {
            log("open camera $cameraId")
            // With mock info set, the real camera is bypassed and the device is taken from
            // mMockCamera at index cameraId.
            if (mMockCameraInfo == null) {
                log("mMockCameraInfo IS NULL, WILL REOPEN MCAMERADEVICE")
                cameraStates[cameraId]?.mCameraDevice =
                    getAndroidCameraManager().cameraOpen(handler, cameraId, cb)
            } else {
                if (mMockCamera != null) {
                    cameraStates[cameraId]?.mCameraDevice = mMockCamera!![cameraId]
                } else {
                    log("MockCameraInfo found,but no MockCamera provided")
                    cameraStates[cameraId]?.mCameraDevice = null
                }
            }
            // On failure the slot keeps cameraOpened unchanged and the caller gets null.
            if (cameraStates[cameraId]?.mCameraDevice == null) {
                log("fail to connect camera: $cameraId, aborting.")
                return null
            }
            cameraStates[cameraId]?.cameraId = cameraId
            cameraStates[cameraId]?.mParameters = cameraStates[cameraId]?.mCameraDevice!!
                .parameters
        } else {
            // Reconnect path; a failed reconnect returns null but leaves the device in the slot,
            // so the next open() tries to reconnect again.
            if (!cameraStates[cameraId]?.mCameraDevice!!.reconnect(handler, cb)) {
                log("fail to reconnect camera: $cameraId, aborting.")
                return null
            }
            // mParameters is non-null here because the fresh-open path stored it alongside the
            // device.
            cameraStates[cameraId]?.mCameraDevice!!.setParameters(cameraStates[cameraId]?.mParameters!!)
        }
        cameraStates[cameraId]?.cameraOpened = true
        mKeepBeforeTime = 0

        return cameraStates[cameraId]?.mCameraDevice
    }

    @Synchronized
    fun tryOpen(
        handler: Handler, cameraId: Int,
        cb: ICameraManager.CameraOpenErrorCallback
    ): ICameraManager.CameraProxy? {
        // Returns null instead of reopening when the slot is already marked open.
        return if (!cameraStates[cameraId]!!.cameraOpened) open(handler, cameraId, cb) else null
    }

    private class OpenReleaseState {
        internal var time: Long = 0
        internal var id = 0
        internal var device: String? = null
        internal var stack: Array<String?>? = null
    }

    @Synchronized
    fun release(cameraId: Int) {
        if (DEBUG_OPEN_RELEASE) {
            collectState(cameraId, cameraStates[cameraId]?.mCameraDevice)
        }
        if (cameraStates[cameraId]?.mCameraDevice == null) return
        // A device that is held but not marked open skips stopPreview and is still fully released
        // below.
        if (cameraStates[cameraId]!!.cameraOpened) {
            cameraStates[cameraId]?.cameraOpened = false
            cameraStates[cameraId]?.mCameraDevice!!.stopPreview()
        }
        strongRelease(cameraId)
    }

    private inner class MyHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                RELEASE_CAMERA -> {
                }
            }
        }
    }

    /**
     * Puts the slot back to its init state (-1, not open, no device or parameters), so the next
     * open() takes the fresh-open path.
     */
    @Synchronized
    fun strongRelease(cameraId: Int) {
        if (cameraStates[cameraId]?.mCameraDevice == null) return
        cameraStates[cameraId]?.cameraOpened = false
        cameraStates[cameraId]?.mCameraDevice!!.release()
        cameraStates[cameraId]?.mCameraDevice = null
        cameraStates[cameraId]?.mParameters = null
        cameraStates[cameraId]?.cameraId = -1
    }

    // Records a keep-alive deadline of the given time from now.
    fun keep() {
        keep(KEEP_CAMERA_TIMEOUT)
    }

    @Synchronized
    fun keep(time: Int) {
        // For example, keep() at time t sets the deadline to t + 3000.
        mKeepBeforeTime = System.currentTimeMillis() + time
    }

    companion object {
        private const val TAG = "CameraHolder"
        private var KEEP_CAMERA_TIMEOUT = 3000 // ms

        private var sHolder: CameraHolder? = null

        private var DEBUG_OPEN_RELEASE = true
        private const val RELEASE_CAMERA = 1
        private val sOpenReleaseStates = ArrayList<OpenReleaseState>()

        private val sDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

        @Synchronized
        private fun dumpStates() {
        }

        @Synchronized
        private fun collectState(id: Int, device: ICameraManager.CameraProxy?) {
            val state = OpenReleaseState()
            state.time = System.currentTimeMillis()
            state.id = id
            if (device == null) {
                state.device = "(null)"
            } else {
                state.device = device.toString()
            }

            // The stack frames are stored as strings, so later dumps need no live Thread.
            val stack = Thread.currentThread().stackTrace
            val ss = arrayOfNulls<String>(stack.size)
            for (i in stack.indices) {
                ss[i] = stack[i].toString()
            }
            state.stack = ss
            // Drops the oldest entry once more than 10 are held, so the list tops out at 11
            // snapshots.
            if (sOpenReleaseStates.size > 10) {
                sOpenReleaseStates.removeAt(0)
            }
            sOpenReleaseStates.add(state)
        }

        /**
         * Lazy singleton; synchronization on the companion ensures that only one holder is ever
         * built.
         */
        @Synchronized
        fun instance(): CameraHolder {
            if (sHolder == null) {
                sHolder = CameraHolder()
            }
            return sHolder!!
        }

        private var mMockCameraInfo: Array<Camera.CameraInfo>? = null
        private var mMockCamera //Fake camera instance
                : Array<ICameraManager.CameraProxy>? = null
    }
}
