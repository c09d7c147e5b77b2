/*
 * Watches HDMI inputs, line-in, mic and USB media devices on a background HandlerThread, and
 * reports each change to the router as "onStreamAvailable" or "onStreamDisable" and to the
 * optional callback. startHotplugCheck registers a USB attach/detach receiver and starts the
 * thread. onLooperPrepared then builds the handler and starts two self-rescheduling loops: HDMI
 * every 2000 ms, and wired audio plus USB polling every 1000 ms. streamStatus keeps the last known
 * state per stream. Line, mic and USB states are also stored in SPUtils, so changes are detected
 * against the stored value. stopHotplugCheck clears pending messages, unregisters the receiver and
 * quits the looper.
 */
package com.ralrorix.stream.module.hotplug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.blankj.utilcode.util.SPUtils
import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.CameraUtil
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.control.Module
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.message.MessageUtil
import com.ralrorix.stream.model.StreamStatus
import com.ralrorix.stream.util.HWUtils
import com.ralrorix.stream.utils.L

/**
 * Both constructor arguments are optional; with neither set, the checks still run and update
 * streamStatus but report nowhere.
 */
class HotplugChecker(
    private val router: IMessageRouter? = null,
    private val callback: HDMIStatusCallback? = null
) : HandlerThread("hotplug") {

    /**
     * Guards start and stop so that registerReceiver and unregisterReceiver run only once for each
     * started check.
     */
    private var checkStarted = false
    /**
     * Stays null until onLooperPrepared runs on this thread; until then sendMessage queues codes
     * into delayMessage.
     */
    private var handler: Handler? = null

    /**
     * Message codes dispatched by the handler built in onLooperPrepared.
     */
    companion object {
        val MSG_CHECK_HDMI = 0
        val MSG_USB_ATTACHED = 1
        val MSG_USB_DETACHED = 2
        val MSG_CHECK_WIRE_AUDIO_INSERT_STATE = 3
    }

    /**
     * In checkLineIn's fallback branch this takes the stored LINE_IN_STATE number on every tick.
     */
    var micState = 0
    //line in 是否插入
    val LINE_STATE = "line_plug_state"
    // The line-in state as a number (1 is inserted) on boards without their own reading.
    // LINE_STATE holds the last reported state.
    val LINE_IN_STATE = "line_in_state"
    val MIC_STATE = "mic_plug_state"

    /**
     * SPUtils keys holding the last reported USB camera and USB audio presence, compared against
     * on each poll.
     */
    val USB_CAMERA_STATE = "usb_camera_plug_state"
    val USB_AUDIO_STATE = "usb_audio_plug_state"
    /**
     * Each flag stays false until its first report, so the first check always reports even when
     * the stored value already matches the current one.
     */
    private var isLineStatesInit = false
    private var isMicStatesInit = false
    private var isUsbCameraStatesInit = false
    private var isUsbAudioStatesInit = false
    /**
     * Last known enable state per stream, seeded false for all six in init; HDMI change detection
     * compares against this map alone.
     */
    private val streamStatus = HashMap<Stream, StreamStatus>()

    /**
     * HDMI1 and HDMI2 are aliases for Stream.HDMI0 and Stream.HDMI1.
     */
    private val HDMI1 = Stream.HDMI0
    private val HDMI2 = Stream.HDMI1
    private val USB = Stream.USB
    /**
     * Read on every wire-audio tick to decide whether checkUsbState runs; the broadcast-driven
     * attach and detach handling ignores it.
     */
    private var enableUsbDetect = true
    private val USB_AUDIO = Stream.USB_AUDIO

    private val LINE = Stream.LINE
    private val MIC = Stream.MIC
    /**
     * Holds message codes that arrive through sendMessage before the handler exists.
     */
    private val delayMessage = ArrayList<Int>()

    interface HDMIStatusCallback {
        fun onStreamStatus(stream: Stream, enable: Boolean)
    }

    init {
        streamStatus[HDMI1] = StreamStatus(HDMI1, false)
        streamStatus[HDMI2] = StreamStatus(HDMI2, false)
        streamStatus[USB] = StreamStatus(USB, false)
        streamStatus[USB_AUDIO] = StreamStatus(USB_AUDIO, false)
        streamStatus[LINE] = StreamStatus(LINE, false)
        streamStatus[MIC] = StreamStatus(MIC, false)
    }

    /**
     * registerReceiver without a handler delivers on the main thread, so the receiver only
     * forwards a code to the hotplug thread.
     */
    private val mUsbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                L.d("testUsbCamera", "  ACTION_USB_DEVICE_ATTACHED  --> ")
                sendMessage(MSG_USB_ATTACHED)
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                L.d("testUsbCamera", "  ACTION_USB_DEVICE_DETACHED  XXX  ")
                sendMessage(MSG_USB_DETACHED)
            }
        }
    }

    /**
     * Takes effect on the next wire-audio tick, because the flag is read on each tick.
     */
    fun enableUsbDetect(enable: Boolean) {
        this.enableUsbDetect = enable
    }

    fun startHotplugCheck(context: Context) {
        if (checkStarted) {
            return
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        // The receiver is registered before the thread starts, so an attach event that arrives
        // early ends up in delayMessage.
        context.registerReceiver(mUsbReceiver, intentFilter)
        start()
        checkStarted = true
    }

    fun stopHotplugCheck(context: Context) {
        if (!checkStarted) {
            return
        }
        // Removing all pending messages, including the self-rescheduled ticks, ends both polling
        // loops.
        handler?.removeCallbacksAndMessages(null)
        context.unregisterReceiver(mUsbReceiver)
        // quitSafely lets messages that are already due finish, then stops the looper.
        quitSafely()
        checkStarted = false
    }

    /**
     * Runs on the new thread once its looper exists, so the handler is bound to this thread.
     */
    override fun onLooperPrepared() {
        super.onLooperPrepared()
        handler = object : Handler(looper) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    // Checks, queues the next tick 2000 ms later, then logs every stream's state.
                    MSG_CHECK_HDMI -> {
                        checkHotplug()
                        sendEmptyMessageDelayed(MSG_CHECK_HDMI, 2000)
                        dumpHotplug()
                    }
                    MSG_USB_ATTACHED -> {
                        // A missing USB entry counts as disabled, so a report is sent only when
                        // the stored state goes from off to on.
                        val enable = streamStatus[USB] != null && streamStatus[USB]!!.enable

                        if (!enable) {
                            streamStatus[USB]?.enable = true
                            if (router != null) {
                                MessageUtil.sendMessageOutside(
                                    router,
                                    "", Module.HOTPLUGID, USB
                                )
                            }
                        }
                    }

                    MSG_CHECK_WIRE_AUDIO_INSERT_STATE -> {
                        checkLineIn()
                        checkMicIn()
                        if (enableUsbDetect) {
                            checkUsbState()
                        }
                        // The loop re-queues itself every 1000 ms until stopHotplugCheck removes
                        // it.
                        sendEmptyMessageDelayed(MSG_CHECK_WIRE_AUDIO_INSERT_STATE, 1000)
                    }

                    MSG_USB_DETACHED -> {
                        // Here a missing entry counts as enabled, so the report is still sent; the
                        // safe-call assignment then does nothing.
                        val enable = streamStatus[USB] == null || streamStatus[USB]!!.enable

                        if (enable) {
                            streamStatus[USB]?.enable = false
                            if (router != null) {
                                MessageUtil.sendMessageOutside(
                                    router,
                                    "onStreamAvailable", Module.HOTPLUGID, USB
                                )
                            }
                        }
                    }

                }
            }
        }
        // Both loops run at once, without an initial delay.
        handler?.sendEmptyMessage(MSG_CHECK_HDMI)
        handler?.sendEmptyMessage(MSG_CHECK_WIRE_AUDIO_INSERT_STATE)
    }

    /**
     * The hardware reading depends on the board type. Other boards read a stored number instead,
     * e.g. a stored 1 gives inserted, while any other value, including the default for an unset
     * key, gives not inserted.
     */
    private fun checkLineIn() {
        var lineIsInserted = false
        if (RalrorixCamera.isQuectel()) {
            lineIsInserted = HWUtils.lineState()
        } else if (RalrorixCamera.isSc66Business()) {
            lineIsInserted = HWUtils.businessLineState()
        } else {
            val lineInState = SPUtils.getInstance().getInt(LINE_IN_STATE)
            if (micState != lineInState) {
                micState = lineInState
            }
            lineIsInserted = lineInState == 1
        }
        // SPUtils getBoolean returns false for a key never written, so on a first run a removed
        // line matches, and only isLineStatesInit forces the report.
        val pLineInsert = SPUtils.getInstance().getBoolean(LINE_STATE)
        if (pLineInsert != lineIsInserted || !isLineStatesInit) {
            SPUtils.getInstance().put(LINE_STATE, lineIsInserted)
            if (router != null) {
                MessageUtil.sendMessageOutside(
                    router,
                    if (lineIsInserted) ("onStreamAvailable") else ("onStreamDisable"),
                    Module.HOTPLUGID,
                    LINE
                )
            }
            callback?.onStreamStatus(Stream.LINE, lineIsInserted)
            isLineStatesInit = true
        }
        // Updated on every tick, whether or not a report was sent.
        streamStatus[LINE]?.enable = lineIsInserted
    }


    /**
     * Only the business board reads mic hardware; on every other board micIsInserted stays false,
     * so the mic is reported as removed once and never again.
     */
    private fun checkMicIn() {
        var micIsInserted = false
        if (RalrorixCamera.isSc66Business()) {
            micIsInserted = HWUtils.businessMicState()
        }
        val pMicInsert = SPUtils.getInstance().getBoolean(MIC_STATE)
        if (pMicInsert != micIsInserted || !isMicStatesInit) {
            SPUtils.getInstance().put(MIC_STATE, micIsInserted)
            if (router != null) {
                MessageUtil.sendMessageOutside(
                    router,
                    if (micIsInserted) ("onStreamAvailable") else ("onStreamDisable"),
                    Module.HOTPLUGID,
                    MIC
                )
            }
            callback?.onStreamStatus(Stream.MIC, micIsInserted)
            isMicStatesInit = true
        }
        streamStatus[MIC]?.enable = micIsInserted
    }

    /**
     * Camera and audio are tracked and reported separately. The camera is reported as Stream.USB,
     * the same entry that the attach and detach broadcasts update.
     */
    private fun checkUsbState() {
        val pCameraInsert = SPUtils.getInstance().getBoolean(USB_CAMERA_STATE)
        val pAudioInsert = SPUtils.getInstance().getBoolean(USB_AUDIO_STATE)
        val state = UsbDeviceUtils.isUsbMediaDeviceConnected()
        val currentCameraInsert = state[0]
        val currentAudioInsert = state[1]
        if (pCameraInsert != currentCameraInsert || !isUsbCameraStatesInit) {
            SPUtils.getInstance().put(USB_CAMERA_STATE, currentCameraInsert)
            if (router != null) {
                MessageUtil.sendMessageOutside(
                    router,
                    if (currentCameraInsert) ("onStreamAvailable") else ("onStreamDisable"),
                    Module.HOTPLUGID,
                    USB
                )
            }
            callback?.onStreamStatus(Stream.USB, currentCameraInsert)
            isUsbCameraStatesInit = true
            L.d("hotplug", " post usb camera status : $currentCameraInsert")

        }
        if (pAudioInsert != currentAudioInsert || !isUsbAudioStatesInit) {
            SPUtils.getInstance().put(USB_AUDIO_STATE, currentAudioInsert)
            if (router != null) {
                MessageUtil.sendMessageOutside(
                    router,
                    if (currentAudioInsert) ("onStreamAvailable") else ("onStreamDisable"),
                    Module.HOTPLUGID,
                    USB_AUDIO
                )
            }
            callback?.onStreamStatus(Stream.USB_AUDIO, currentAudioInsert)
            isUsbAudioStatesInit = true
            L.d("hotplug", " post usb audio status : $currentAudioInsert")

        }
        // Polling overwrites the USB entry on every tick, so a state set by a broadcast lasts only
        // until the next poll while enableUsbDetect is true.
        streamStatus[USB]?.enable = currentCameraInsert
        streamStatus[USB_AUDIO]?.enable = currentAudioInsert
    }

    /**
     * HDMI state is not persisted. Because streamStatus starts at false, an HDMI input already
     * connected at start is reported, but one disconnected at start is not.
     */
    private fun checkHotplug() {
        val state = CameraUtil.getHdmi1Resolution()
        val state2 = CameraUtil.getHdmi2Resolution()
        val hdmi1Enable = state.isEnable
        val hdmi2Enable = state2.isEnable
        if (streamStatus[HDMI1] == null || hdmi1Enable != streamStatus[HDMI1]!!.enable) {
            streamStatus[HDMI1]?.enable = hdmi1Enable
            if (hdmi1Enable) {
                // On connect, HDMI1 notifies the callback before the router; every other branch
                // here notifies the router first.
                callback?.onStreamStatus(HDMI1, true)
                if (router != null) {
                    MessageUtil.sendMessageOutside(
                        router,
                        "onStreamAvailable", Module.HOTPLUGID, HDMI1
                    )
                }

            } else {
                if (router != null) {
                    MessageUtil.sendMessageOutside(
                        router,
                        "onStreamDisable", Module.HOTPLUGID, HDMI1
                    )
                }
                callback?.onStreamStatus(HDMI1, false)
            }
        }
        if (streamStatus[HDMI2] == null || hdmi2Enable != streamStatus[HDMI2]!!.enable) {
            streamStatus[HDMI2]?.enable = hdmi2Enable
            if (hdmi2Enable) {
                if (router != null) {
                    MessageUtil.sendMessageOutside(
                        router,
                        "onStreamAvailable", Module.HOTPLUGID, HDMI2
                    )
                }
                callback?.onStreamStatus(HDMI2, true)
            } else {
                if (router != null) {
                    MessageUtil.sendMessageOutside(
                        router,
                        "onStreamDisable", Module.HOTPLUGID, HDMI2
                    )
                }
                callback?.onStreamStatus(HDMI2, false)
            }
        }
    }

    private fun dumpHotplug() {
        // The two-argument Map.forEach is a Java 8 default method that needs API 24, hence the
        // version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            streamStatus.forEach { stream, status ->
                L.d("HOTPLUG", "$stream  :  ${if (status.enable) "available" else "disable"}")
            }
        }
    }

    /**
     * Called from the receiver on another thread. It posts straight to the handler once it exists
     * and otherwise keeps the code in delayMessage.
     */
    private fun sendMessage(msg: Int) {
        if (handler == null) {
            delayMessage.add(msg)
        } else {
            handler?.sendEmptyMessage(msg)
        }
    }

    /**
     * Plain holder of the two HDMI enable flags.
     */
    data class HdmiInfo(
        val hdmi1Enable: Boolean,
        val hdmi2Enable: Boolean
    )
}
