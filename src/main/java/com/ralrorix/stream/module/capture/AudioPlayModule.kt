/*
 * Plays captured PCM audio through an Android AudioTrack. onSourceAvailable receives packets,
 * drops those from local, network or empty streams, and queues the rest. onModuleStarted builds
 * and starts the track, then posts MSG_PLAY_DATA; that message runs playing(), which polls the
 * queue while the module is RUNNING and no error is set, writes each buffer and releases it. The
 * gain set by videoSetVulume lives in the companion object and is applied on the next packet,
 * scaled by a per-source damping factor. onModuleStopped stops and releases the track and resets
 * both gain values, so the next start applies the gain again.
 */
package com.ralrorix.stream.module.capture

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log
import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.camera.SystemPropertiesProxy
import com.ralrorix.stream.capture.AudioPacket
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.VideoVolumeSetting
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.module.ModuleState
import com.ralrorix.stream.utils.L
import com.ralrorix.stream.utils.log.ErrorLog
import com.ralrorix.yunxibus.Subscribe
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

class AudioPlayModule(
    router: IMessageRouter,
) : BaseModule(router, "AudioPlayer") {

    companion object {
        /**
         * Output level values; getAudioOutVolumeLevel picks one from the platform property and
         * keeps HIGH when the property matches neither platform value.
         */
        val AUDIO_OUT_LEVEL_LOW :Int = 1
        val AUDIO_OUT_LEVEL_HIGH :Int = 2
        val SYSTEM_PLATFORM_TYPE :String = "product.platform"
        val SYSTEM_PLATFORM_SIMCOM :String = "simcom"
        val SYSTEM_PLATFORM_FIBOCOM :String = "fibocom"

        /**
         * onModuleStarted sends this internal code once, and handleModuleInternalMesssage runs the
         * playback loop when it arrives.
         */
        val MSG_PLAY_DATA = -10

        /**
         * This sits in the companion object, so it is shared by every instance and keeps its value
         * across a stop until onModuleStopped resets it.
         */
        var adjustVolume = 0.2f             //  音频输出时的增益值
        /**
         * It starts different from adjustVolume (0.1 against 0.2), so the first packet after
         * creation or a stop always applies a gain to the track.
         */
        var lastVolume = 0.1f                //  上一次的增益值
    }

    /**
     * Damping per source, indexed in adjustVolume as 0 LINE, 1 HDMI0/HDMI1, 2 USB, 3 any other
     * stream, 4 MIC. All five are 0.8, so a volume of 0.2 gives a gain of 0.16.
     */
    val defaultDamp: Array<Float> = arrayOf(0.8f, 0.8f, 0.8f, 0.8f, 0.8f)

    private inner class AudioData(val stream:Stream, val data:ShareableByteBuffer)

    val AUDIO_CHANELS = 1           //  音频输出声道数
    val AUDIO_SAMPLE_RATE =44100    //   默认使用 44100采样
    val AUDIO_SAMPLE_BYTES = 2      //   一个采样2个字节

    /**
     * onSourceAvailable fills this queue and playing() drains it; LinkedBlockingQueue allows offer
     * and poll from different threads.
     */
    private val queue = LinkedBlockingQueue<AudioData>()

    private var runFlag = false
    /**
     * init and a failed write set this flag. It ends playing(), and while the track is
     * uninitialized onSourceAvailable drops packets.
     */
    private var isError = false

    private var current = Stream.EMPTY
    private val TAG = "AudioOutputTrack"
    private val AUDIO_CHANNELS = AudioFormat.CHANNEL_OUT_STEREO // 立体声有两个声道，双声道（双声道）

    private var mSampleRate = AUDIO_SAMPLE_RATE

    private var minBufferSize = 0

    private var mAudioTrack: AudioTrack? = null
    private var audioOutVolumeLevel = AUDIO_OUT_LEVEL_HIGH
    /**
     * Once 3 or more packets are waiting, playing() releases and discards the whole backlog, so
     * latency stays low at the cost of lost audio.
     */
    private val THRESHOLD_DROP = 3

    /**
     * Returns false and sets isError when no usable track is built, so the playback loop exits at
     * once. A start clears the error of an earlier run.
     */
    fun init(): Boolean {
        isError = false
        getAudioOutVolumeLevel()
        mAudioTrack = createAudioTrack(mSampleRate)
        if (mAudioTrack == null || mAudioTrack!!.state == AudioTrack.STATE_UNINITIALIZED) {
            isError = true
            return false
        }
        mAudioTrack?.play()
        return true
    }

    private fun createAudioTrack(sampleRate: Int): AudioTrack? {
        // getMinBufferSize returns a negative error code on failure, and 16-bit samples need an
        // even byte count, so either case yields null instead of a track.
        val minBufferSize = AudioTrack.getMinBufferSize(sampleRate
            , AUDIO_CHANNELS, AudioFormat.ENCODING_PCM_16BIT)
        if (minBufferSize % 2 != 0 || minBufferSize < 1) {
            ErrorLog.writeLog("[Error]audio out  createAudioTrack : Invalid audio buffer size.   $minBufferSize ")
            return null
        }
        // The track is built in stream mode with the minimum buffer size. Volume starts at 1 and
        // adjustVolume scales it later.
        val audioTrack = try {
            //初始化AudioTrack
            AudioTrack(
                AudioManager.STREAM_MUSIC, mSampleRate,
                AUDIO_CHANNELS, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize, AudioTrack.MODE_STREAM
            )
        } catch (e: Exception) {
            ErrorLog.writeLog("Audio Out : createAudioTrack $e")
            return null
        }
        L.i(TAG, "created AudioTrack")
        audioTrack.setVolume(1f)
        return audioTrack
    }

    /**
     * An empty or unknown property value leaves audioOutVolumeLevel as it was.
     */
    private fun getAudioOutVolumeLevel(){
        SystemPropertiesProxy.get(SYSTEM_PLATFORM_TYPE).let{
            if(it == SYSTEM_PLATFORM_SIMCOM){
                audioOutVolumeLevel = AUDIO_OUT_LEVEL_HIGH
            }else if(it == SYSTEM_PLATFORM_FIBOCOM){
                audioOutVolumeLevel = AUDIO_OUT_LEVEL_LOW
            }
        }
    }

    /**
     * A bus subscriber that only stores the value; playback applies it on the next packet because
     * lastVolume then differs.
     */
    @Subscribe
    fun videoSetVulume(videoVolumeSetting: VideoVolumeSetting){
        Log.e("videoSetVulume","volume2adjustVolume = " + videoVolumeSetting.volume)
        adjustVolume = videoVolumeSetting.volume
    }

    /**
     * 根据输入源调整音量
     */
    private fun adjustVolume(source: Stream){
        //  当前增益值与上一次一样时不需要重新设置
        if(lastVolume == adjustVolume) return
        lastVolume = adjustVolume

        var selectDamp = if(source == Stream.LINE){
            defaultDamp[0]
        }else if(source == Stream.HDMI0 || source == Stream.HDMI1){
            defaultDamp[1]
        }else if(source == Stream.USB){
            defaultDamp[2]
        }else if(source == Stream.MIC){
            defaultDamp[4]
        }else{
            defaultDamp[3]
        }
        //  音量默认是 0.2
        var gain = adjustVolume * selectDamp
        mAudioTrack?.setVolume(gain.toFloat())
        L.d("testPlayVolume"," ===>  set gain :  $gain ")
    }

    private fun write(buffer: ByteArray, offset: Int, length: Int): Int {
        return mAudioTrack!!.write(buffer, offset, length)
    }

    /**
     * Returns -1 for an uninitialized track. WRITE_BLOCKING waits until all bytes are queued, so
     * the writes pace the playback loop.
     */
    private fun write(buffer: ByteBuffer, length: Int): Int {
        if (mAudioTrack != null && mAudioTrack!!.state == AudioTrack.STATE_UNINITIALIZED)
            return -1
        return mAudioTrack!!.write(buffer, length, AudioTrack.WRITE_BLOCKING)
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when(msg.what){
            MSG_PLAY_DATA -> {
                playing()
            }
        }
    }

    override fun onModuleStarted() {
        init()
        sendMessageInternal(MSG_PLAY_DATA)
    }

    private fun playing(){
        // Exits on error or when the module leaves RUNNING. An empty queue costs a 3 ms sleep per
        // turn.
        while (!isError && getModuleState() == ModuleState.RUNNING) {
            if (queue.size >= THRESHOLD_DROP) {
                // Each dropped packet's buffer is released before the clear, so no shared buffer
                // stays held.
                for (data in queue) {
                    data.data.release()
                }
                queue.clear()
            }
            val data: AudioData? = queue.poll()
            if (data == null) {
                Thread.sleep(3)
                continue
            }
            if (data.stream != current) {
                current = data.stream
            }

            // 根据当前音频流设置音频增益信息
            adjustVolume(current)
            // to write
            try {
                var buffer = data.data
                val dataBuf = buffer.getData()
                // The buffer's limit is used as the number of bytes to write.
                write(dataBuf, dataBuf.limit())
                // The buffer is released only after a write that returns; when write throws, the
                // catch sets isError.
                buffer.release()
            } catch (e: Exception) {
                ErrorLog.writeLog("AudioConsumeThread :  " + e.toString())
                // Stops the loop until the module is started again.
                isError = true
            }
        }
    }

    /**
     * The track is stopped and released only when it was initialized, and only then are the gain
     * values reset.
     */
    override fun onModuleStopped() {
        mAudioTrack?.let { at ->
            if (at.state != AudioTrack.STATE_UNINITIALIZED) {
                at.stop()
                at.release()

                adjustVolume = 0.2f         //  音频输出时的增益值
                lastVolume = 0.1f
            }
        }
    }

    /**
     * This module owns each packet's buffer from here on: it releases the buffer when it drops the
     * packet, or playing() releases it after writing.
     */
    override fun onSourceAvailable(data: Any) {
        super.onSourceAvailable(data)
        val audio = data as AudioPacket
        // Only streams that are not local, not from the network and not EMPTY reach the speaker.
        if (audio.stream.isFromLocal() || audio.stream.isFromNetwork() || audio.stream == Stream.EMPTY) {
            // not use streaming audio
            audio.buf.release()
            return
        }
        when {
            // 丢包
            isError && mAudioTrack != null && mAudioTrack?.state == AudioTrack.STATE_UNINITIALIZED -> {
                audio.buf.release()
            }
            else -> {
                queue.offer(AudioData(audio.stream,audio.buf))
                // The backlog is capped at 30 packets by releasing and clearing everything queued.
                if (queue.size > 30) {
                    for (item in queue) {
                        item.data.release()
                    }
                    queue.clear()
                }
            }
        }
    }
}
