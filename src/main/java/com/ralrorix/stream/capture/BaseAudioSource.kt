/*
 * Base for audio sources with a fixed lifecycle. prepare stores the param and listener and calls
 * onPrepare, startRecording calls onStart, reading forwards to onDataRead, and stopRecording calls
 * onStop. Subclasses supply these four hooks and report success with 0. state moves forward only
 * on 0, but stop always drops it back to STATE_UNINITIALIZED. The checks use < and >= on
 * AudioSourceState, so they depend on its declared order.
 */
package com.ralrorix.stream.capture

import android.util.Log

import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.SystemPropertiesProxy

abstract class BaseAudioSource(var stream : Stream , val alloctor: IAllocator?) : IAudioSource {

    val TAG = "testAudioSource"
    val isDebug: Boolean = true
    override var state: IAudioSource.AudioSourceState = IAudioSource.AudioSourceState.STATE_UNINITIALIZED
    var mListener : ICaptureListener? = null
    protected var mErrorListener: IAudioSource.ErrorListener? = null
    var mParam : AudioParam? =null

    @JvmField
    var raiseFactor: Float = 50f

    fun setRaiseFactor(factor: Float) {
        raiseFactor = factor
    }

    companion object {
        const val TYPE_ORIGINAL : Int = 0               /**源数据*/
        const val TYPE_AUTO_CORRECT : Int = 1          /**为音轨对齐处理过的时间戳*/
        const val TYPE_SYSTEM_TIMESTAMP : Int = 2     /**系统矫正的时间戳*/
    }

    override fun setOnErrorListener(l: IAudioSource.ErrorListener) {
        mErrorListener  = l
    }

    // the setter ignores the new stream
    open fun getAudioStream(): Stream = stream
    open fun setAudioStream(stream: Stream) {}


    override fun getAudioSessionId(): Int =
        -1

    protected fun log(s: String) {
        if (!isDebug) {
            return
        }
        L.d(TAG, "stream : " + stream.sourceName +" :" + s)
    }


    /**
     * Returns -1 without calling onPrepare once the source is prepared or started. The listener
     * and param are stored before onPrepare runs, so they stay available to a later start even
     * when onPrepare fails.
     */
    override fun prepare(param : AudioParam , listener: ICaptureListener?): Int {
        if (state >= IAudioSource.AudioSourceState.STATE_PREPARED)
            return -1

        this.mListener = listener
        this.mParam = param
        var ret = onPrepare(param)
        log("prepare  , ret : " + ret)
        if (ret == 0) {
            state = IAudioSource.AudioSourceState.STATE_PREPARED
        }
        return ret
    }

    override fun startRecording(): Int {
        log("in  startRecording  , state : " + state)
        // A stopped source is back in STATE_UNINITIALIZED, so start re-runs prepare with the kept
        // param and listener. The result of that prepare is ignored; if it failed, the check below
        // returns -1.
        if (state == IAudioSource.AudioSourceState.STATE_UNINITIALIZED && this.mParam != null) {
            prepare(this.mParam!! , this.mListener)
        }
        if (state < IAudioSource.AudioSourceState.STATE_PREPARED) {
            return -1
        }
        var ret = onStart()
        log("startRecording  , ret : " + ret)
        if (ret == 0) {
            state = IAudioSource.AudioSourceState.STATE_STARTED
        }
        return ret
    }

    override fun stopRecording(): Int {
        log(" in  stopRecording  , state : " + state)

        if (state < IAudioSource.AudioSourceState.STATE_STARTED) {
            return -1
        }
        val ret = onStop()
        log(" ---> on stop  , ret : " + ret)
        // The reset happens whatever onStop returns, so the next start always prepares again
        // first.
        state = IAudioSource.AudioSourceState.STATE_UNINITIALIZED// stop后进入UNINITIALIZED模式
        return ret
    }

    override fun reading(): Int {
        if (state < IAudioSource.AudioSourceState.STATE_STARTED) {
            return -1
        }
        return onDataRead()
    }

    abstract fun onPrepare(param : AudioParam): Int

    abstract fun onStart(): Int

    abstract fun onStop(): Int

    abstract fun onDataRead(): Int

    /**
     * Forces record routing first, then sets the usb property to true and the hdmi one to false;
     * the two reads discard their values.
     */
    protected fun switchToUsb() {
        forceSetUsb()
        SystemPropertiesProxy.set("persist.hdmi.camrecord", "false")
        SystemPropertiesProxy.set("persist.usb.camrecord", "true")
        SystemPropertiesProxy.get("persist.usb.camrecord")
        SystemPropertiesProxy.get("persist.hdmi.camrecord")
    }

    protected fun forceSetUsb() {
        try {
            // setForceUse(FOR_RECORD, FORCE_BT_SCO) on android.media.AudioSystem is reached by
            // reflection, and any failure is rethrown to the caller.
            val amClass = Class.forName("android.media.AudioSystem")
            val method = amClass.getDeclaredMethod("setForceUse", Integer.TYPE, Integer.TYPE)
            val amClass_FOR_RECORD = amClass.getField("FOR_RECORD").getInt(amClass)
            val amClass_FORCE_BT_SCO = amClass.getField("FORCE_BT_SCO").getInt(amClass)
            Log.d("fieldValue", amClass_FOR_RECORD.toString() + "        " + amClass_FORCE_BT_SCO)
            method.invoke(amClass, amClass_FOR_RECORD, amClass_FORCE_BT_SCO)
        } catch (e: Throwable) {
            throw e
        }

    }
}
