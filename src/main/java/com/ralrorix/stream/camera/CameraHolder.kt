/*
 * Keeps one process-wide registry of camera devices keyed by camera id, so callers open, reuse and
 * release them through one synchronized object. instance() yields the single holder. open() either
 * gets a new device and caches its parameters, or reconnects a device it already holds and
 * restores those parameters. A new device comes from the manager returned by
 * getAndroidCameraManager(), or from a mock array when mock info is set. release() stops the
 * preview of an opened device and then hands off to strongRelease(), which frees the device and
 * resets its CameraState. Each open and release also records the caller's stack trace into a short
 * rolling history.
 */
package com.ralrorix.stream.camera

import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import java.text.SimpleDateFormat

/**
 * The constructor is private, so the only instance comes from instance().
 */
class CameraHolder private constructor() {

    companion object {

        private val TAG = "CameraHolder"
        private var sHolder: CameraHolder? = null

        private var mMockCameraInfo: Array<Camera.CameraInfo>? = null
        private var mMockCamera: Array<ICameraManager.CameraProxy>? = null
        private val RELEASE_CAMERA = 1
        private val DEBUG_OPEN_RELEASE = true

        val CAMERA_USB_ID = 2
        val CAMERA_VIRTUAL_FRONT = 5
        val CAMERA_VIRTUAL_BACK = 4
        private val KEEP_CAMERA_TIMEOUT = 3000

        private val sOpenReleaseStates = ArrayList<OpenReleaseState>()
        private val sDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

        @Synchronized
        fun instance(): CameraHolder {
            if (sHolder == null) {
                sHolder = CameraHolder()
            }
            return sHolder!!
        }

        @Synchronized
        private fun collectState(id: Int, device: ICameraManager.CameraProxy?) {
            val state = OpenReleaseState()
            state.time = System.currentTimeMillis()
            state.id = id
            state.device = if (device == null) "(null)" else device.toString()
            val thread = Thread.currentThread()
            val stackTrace = thread.stackTrace
            val stack = arrayOfNulls<String>(stackTrace.size)
            for (i in stackTrace.indices) {
                stack[i] = stackTrace[i].toString()
            }
            state.stack = stack
            // The size check runs before the add, so a list of 11 entries drops its oldest and
            // gains one, never holding more than 11 records.
            if (sOpenReleaseStates.size > 10) {
                sOpenReleaseStates.removeAt(0)
            }
            sOpenReleaseStates.add(state)
        }

        @Synchronized
        private fun dumpStates() {

        }
    }

    /**
     * Only these five ids have an entry. open and tryOpen dereference the entry with !!, so any
     * other id throws, while release and strongRelease just return for it. A cameraId of -1 means
     * no device is bound.
     */
    private val cameraStates = HashMap<Int, CameraState>().apply {
        put(Camera.CameraInfo.CAMERA_FACING_BACK, CameraState(-1, false))
        put(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraState(-1, false))
        put(CAMERA_VIRTUAL_FRONT, CameraState(-1, false))
        put(CAMERA_VIRTUAL_BACK, CameraState(-1, false))
        put(CAMERA_USB_ID, CameraState(-1, false))
    }

    private class OpenReleaseState {
        internal var time: Long = 0
        internal var id: Int = 0
        internal var device: String? = null
        internal var stack: Array<String?>? = null
    }

    class CameraState(var cameraId: Int, var cameraOpened: Boolean) {
        var mCameraDevice: ICameraManager.CameraProxy? = null
        var mParameters: Camera.Parameters? = null
    }

    private val DEBUG = true

    /**
     * Absolute deadline in epoch milliseconds, set by keep() and cleared to 0 by a successful
     * open().
     */
    private var mKeepBeforeTime: Long = 0

    private fun log(msg: String) {
        if (DEBUG) {
            Log.d("Camera_Device",msg)
        }
    }


    @Synchronized
    fun getAndroidCameraManager(): ICameraManager {
        // Created on first use and reused afterwards; since the holder is a singleton, every open
        // goes through one manager.
        if (sAndroidCameraManager == null) {
            sAndroidCameraManager = AndroidCameraManagerImpl()
        }
        return sAndroidCameraManager!!
    }

    /**
     * Tries to open the hardware camera. If the camera is already opened,
     * it will return null immediately.
     *
     * @return the opened camera, or null if it is already opened or fails to open.
     */
    @Synchronized
    fun tryOpen(handler: Handler, cameraId: Int, cb: ICameraManager.CameraOpenErrorCallback): ICameraManager.CameraProxy? {
        // When the opened flag is set it returns null without reconnecting the device; the id must
        // have an entry in cameraStates.
        return if (cameraStates[cameraId]!!.cameraOpened) null else open(handler, cameraId, cb)
    }

    /**
     * Opens the camera and returns the opened device.
     *
     *
     * A device that is already held is reconnected and gets its saved
     * parameters back.
     *
     * @return null if open operation failed
     */
    @Synchronized
    fun open(handler: Handler?, cameraId: Int, cb: ICameraManager.CameraOpenErrorCallback?): ICameraManager.CameraProxy? {
        if (DEBUG_OPEN_RELEASE) {
            collectState(cameraId, cameraStates[cameraId]?.mCameraDevice)
            if (cameraStates[cameraId]!!.cameraOpened) {
                log("double open")
                dumpStates()
            }
        }
        // A held device recorded under a different id is released and the state reset, so the
        // branch below opens a fresh device.
        if (cameraStates[cameraId]!!.mCameraDevice != null
                && cameraStates[cameraId]!!.cameraId != cameraId) {
            cameraStates[cameraId]!!.mCameraDevice!!.release()
            cameraStates[cameraId]!!.mCameraDevice = null
            cameraStates[cameraId]!!.cameraId = -1
        }
        if (cameraStates[cameraId]!!.mCameraDevice == null) {
            log("open camera $cameraId")

            // With no mock camera info, the real manager opens the device; otherwise the mock
            // array is indexed by cameraId.
            if (mMockCameraInfo == null) {
                log("mMockCameraInfo IS NULL, WILL REOPEN MCAMERADEVICE")
                cameraStates[cameraId]!!.mCameraDevice = getAndroidCameraManager()
                        .cameraOpen(handler, cameraId, cb)
            } else { // Mock MCameraDevice
                if (mMockCamera != null) {
                    cameraStates[cameraId]!!.mCameraDevice = mMockCamera!![cameraId]
                } else {
                    log("MockCameraInfo found,but no MockCamera provided")
                    cameraStates[cameraId]!!.mCameraDevice = null
                }
            }

            // On failure cameraOpened keeps its previous value and no parameters are cached.
            if (cameraStates[cameraId]!!.mCameraDevice == null) {
                log("fail to connect camera: $cameraId, aborting.")
                return null
            }
            cameraStates[cameraId]!!.cameraId = cameraId
            // Parameters are read once on a fresh open and reapplied on every later reconnect.
            cameraStates[cameraId]!!.mParameters = cameraStates[cameraId]!!.mCameraDevice!!.parameters
        } else {
            // A device already held is reconnected with the new handler and callback, then given
            // back the cached parameters; a false result returns null and leaves the flag
            // unchanged.
            val ret = cameraStates[cameraId]!!.mCameraDevice!!.reconnect(handler, cb)
            if (!ret) {
                log("fail to reconnect camera: $cameraId, aborting.")
                return null
            }
            cameraStates[cameraId]!!.mCameraDevice!!.setParameters(cameraStates[cameraId]!!.mParameters!!)
        }
        cameraStates[cameraId]!!.cameraOpened = true
        // A successful open cancels any pending keep() deadline.
        mKeepBeforeTime = 0
        return cameraStates[cameraId]!!.mCameraDevice
    }

    /**
     * Releases the camera.
     *
     *
     * Stops the preview if the camera is opened, then releases the device.
     */
    @Synchronized
    fun release(cameraId: Int) {
        if (DEBUG_OPEN_RELEASE) {
            collectState(cameraId, cameraStates[cameraId]?.mCameraDevice)
        }
        if (cameraStates[cameraId]?.mCameraDevice == null) {
            return
        }
        // The preview is stopped only for an opened device; strongRelease then frees the device
        // either way.
        if (cameraStates[cameraId]!!.cameraOpened) {
            cameraStates[cameraId]!!.cameraOpened = false
            cameraStates[cameraId]!!.mCameraDevice!!.stopPreview()
        }
        strongRelease(cameraId)
    }

    @Synchronized
    fun strongRelease(cameraId: Int) {
        if (cameraStates[cameraId]?.mCameraDevice == null) {
            return
        }
        // All four state fields are reset, so the next open takes the fresh-open path.
        cameraStates[cameraId]!!.cameraOpened = false
        cameraStates[cameraId]!!.mCameraDevice!!.release()
        cameraStates[cameraId]!!.mCameraDevice = null
        cameraStates[cameraId]!!.mParameters = null
        cameraStates[cameraId]!!.cameraId = -1
    }

    fun keep() {
        // Uses the default window of 3000 ms.
        keep(KEEP_CAMERA_TIMEOUT)
    }

    @Synchronized
    fun keep(time: Int) {
        // Called at time T with 3000, the deadline becomes T + 3000.
        mKeepBeforeTime = System.currentTimeMillis() + time
    }

    private var sAndroidCameraManager: AndroidCameraManagerImpl? = null


    private inner class MyHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {

            }
        }

    }

}
