/*
 * Receives decoded PCM from ExoPlayer's audio callback, resamples it and passes it to the listener
 * with local wall-clock timestamps. onStart registers this object for the stream's id and
 * initializes the resampler; onStop unregisters it and releases the resampler. onFormatChanged
 * stores the format, which configResampler uses to set up the resampler on the next buffer.
 * process turns player presentation time into local time. Playback, seek and discontinuity
 * callbacks force a new time base, buffering suppresses output, and sink underruns add a
 * compensation offset. Timestamps are also re-based when they jump forward, and blocks running too
 * far behind the clock are dropped.
 */
package com.ralrorix.stream.capture

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioDataListener
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.L
import com.ralrorix.stream.Resampler
import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.ShareableByteBuffer
import java.nio.ByteBuffer

/**
 接收 ExoPlayer 解码输出的 PCM 数据，重采样后按本地时间打上时间戳交给 mListener
 */
class ExoAudioSource(stream:Stream, val audioResampler:Resampler, alloctor: IAllocator?) : BaseAudioSource(stream,alloctor), AudioDataListener {
/**
 * Codes returned by configResampler: negative values make onData ask the listener to change
 * capture via onExoCaptureAction, while ERROR_NONE_FORMAT (no format yet) drops the buffer
 * quietly.
 */
private val ERROR_LAYOUT_NOT_SURPPORT = -2
private val ERROR_BIT_LENGTH_NOT_SUPPORT= -3
private var ERROR_NONE_FORMAT =1

    private  var lastPts = 0L
    private  var isBuffering = false

    /**
     * Compared with the state value passed to onPlayStateChanged.
     */
    protected val STATE_IDLE =  1
    protected val STATE_BUFFERING =   2
    protected val STATE_READY =   3
    protected val STATE_ENDED =  4
    protected val STATE_PLAYBACK =  5

    /**
     * Set by player callbacks and consumed in process; volatile so a reset requested from another
     * thread is seen by the thread delivering data.
     */
    @Volatile
    private var isResetBasetime = true
    private  var subCompensate = 0L  //累计的补偿量，叠加到 exo 时间上
    private  var compensate = 0L //新产生的缺失 新产生的缺失叠加就在本次产生的subcompensate上
    /**
     * 60,000,000 µs is subtracted from each renderer timestamp before it is converted to
     * milliseconds.
     */
    private val RENDERER_TIMESTAMP_OFFSET_US =(60 * 1000 * 1000)
    private val THRESHOLD_ALLOW_BIAS = 72
    private var format :Format? =null

    private val isLogDebug = true
    private fun logTimestamp(s:String) {
        if(isLogDebug) {
            L.d("testExoTimestamp", s)
        }
    }
    private fun logAudio(s:String){
        if(isLogDebug) {
            L.d("testExoAudio",s)
        }
    }

    var gapTag:String=" "
    override fun onData(buffer: ByteBuffer, streamId: Int, timeStamp: Long) {
        buffer?:return
        // Buffers arriving before start or after stop are ignored.
        if (state == IAudioSource.AudioSourceState.STATE_STARTED){

            var ret =  configResampler(buffer)
            if(ret == 0) {
                val array = audioResampler.convert(buffer, buffer.limit())
                array?.takeIf { it.isNotEmpty() }?: run {
                    logAudio("audioResampler   failed  ")
                    return
                }

                var packet:ShareableByteBuffer?=null
                var tmpdata:ByteBuffer?=null
                alloctor?.also {
                    // The allocator is resized whenever the resampled block size changes, so every
                    // packet buffer matches the data put into it.
                    if(it.getAllocateSize() != array.size) {
                        it.initAllocate(array.size)
                    }
                    packet = it.allocate()
                    packet?.getData(true)?.also { targetBuffer->
                        targetBuffer.put(array)
                        targetBuffer.flip()
                    }?:run {
                        return
                    }
                }?: run {
                    tmpdata =ByteBuffer.allocateDirect(array.size)
                    tmpdata?.put(array)
                    tmpdata?.flip()
                }

                // Timestamping happens after copying, so a block dropped by process (result below
                // 0) is still resampled and copied first.
                var time = process( timeStamp)
                if(time<0)  return
                packet?.also {
                    var pkt =AudioPacket(stream,it,raiseFactor,time).also {
                        // Marks the time as local time, as opposed to player time.
                        it.ptsType = 0//0 localtime
                    }
                    mListener?.onData(pkt)
                }?: kotlin.run {
                    tmpdata?.also {
                        var data = AudioData(stream,it,raiseFactor,time).also {
                            it.ptsType = 0
                        }
                        mListener?.onData(data)
                    }
                }

            }else  {
                if(ret<0) {
                    mListener?.onExoCaptureAction(stream,true)
                }
            }
        }
    }

    private  var systemStartTime =0L
    private fun process(pts: Long):Long {
        var currentSystemTime = System.currentTimeMillis()
        // The value is one above Long.MIN_VALUE, which the log treats as an unset player time;
        // such blocks are dropped.
        if(pts == -9223372036854775807) {
            logTimestamp("exo time unset " + pts)
            return -1
        }
        // For example, pts 60,500,000 µs gives exoTime 500 ms; on a reset systemStartTime becomes
        // now − 500, so this block is stamped with the current time.
        var exoTime = (pts - RENDERER_TIMESTAMP_OFFSET_US) / 1000//microsecond to millisecond
        if (isResetBasetime) {
            isResetBasetime = false
            systemStartTime = currentSystemTime - exoTime
            subCompensate = 0
            lastPts = 0
            isBuffering = false
            logTimestamp("isResetBasetime  sysStartTime  :   " + systemStartTime + "   " + exoTime)
        }
        // isBuffering is set by a buffering state and is cleared only by a time-base reset (ready
        // or playback state, seek, discontinuity), so output stays off until one of those arrives.
        if(isBuffering) {//缓冲时 不发送其数据
            return -1
        }
        if (exoTime ==0L ) {
            systemStartTime =currentSystemTime
            subCompensate = 0
        }

        // An underrun duration recorded by onAudioSinkUnderrun is folded into the running total
        // once, then cleared, and shifts this and every later timestamp.
        if (compensate != 0L) {
            subCompensate += compensate
            compensate = 0
        }
        exoTime +=subCompensate
        var intimeTimeStamp =  systemStartTime + exoTime

        if (lastPts == 0L) {
            lastPts = intimeTimeStamp
        }
        // The threshold is 57.5 ms: if this timestamp is at least that far past the previous one,
        // the base is reset to now − exoTime, accumulated compensation is dropped and the block is
        // stamped with the current time.
        if (intimeTimeStamp - lastPts >= 1.15f * 50) {
            logTimestamp(" !!!    gap was appeared  system pass " + (currentSystemTime - systemStartTime) + "    video pass     " + exoTime + "    gap    " + (intimeTimeStamp - lastPts) + "   ")
            systemStartTime = currentSystemTime - exoTime
            subCompensate = 0
            intimeTimeStamp = currentSystemTime
            gapTag = "-----------------------------------------------------------> "
        } else {
            gapTag = ""
        }
        lastPts = intimeTimeStamp
        // diff compares player progress with wall-clock progress since the base; above +80 ms it
        // is only logged, and below −80 ms the block is dropped as too late.
        var diff =  exoTime - (currentSystemTime - systemStartTime)
        if (diff > 80) {
            logTimestamp("system pass " +(currentSystemTime - systemStartTime) + "     video pass     " + exoTime + "       diff    " + diff + "     compensate    " + subCompensate + "    ")
        } else if( diff < -80) {
            logTimestamp("system pass " +(currentSystemTime - systemStartTime) + "     video pass     " + exoTime + "       diff    " + diff + "     compensate    " + subCompensate + "    ")
            return -1
        }else {
            compensate = 0L
        }
        return intimeTimeStamp
    }
    /**
     * Ready and state 5 force a new time base on the next block; buffering suppresses output until
     * then.
     */
    override fun onPlayStateChanged(streamId: Int, state: Int) {
        if (state ==STATE_READY ||state ==STATE_PLAYBACK) {
            this.isResetBasetime = true
        }else if(state ==STATE_BUFFERING) {
            isBuffering = true
        }
        logTimestamp("###   onPlayStateChanged   state: " + state +" ")
    }

    override fun onTimelineChanged(streamId: Int) {
        logTimestamp("###   onTimelineChanged  ")
    }

    override fun onSeekProcessed(streamId: Int) {
        this.isResetBasetime = true
        logTimestamp("###   onSeekProcessed ")
    }

    override fun onPositionDiscontinuity(streamId: Int) {
        this.isResetBasetime = true
        logTimestamp("###   onPositionDiscontinuity ")
    }

    /**
     * Stored here and added to subCompensate by the next process call.
     */
    override fun onAudioSinkUnderrun(streamId: Int, duration:Long) {
        compensate = duration
        logTimestamp("###   onAudioSinkUnderrun  " + duration +"  ")
    }

    private var hasShowDialog = false
    private fun configResampler(buffer:ByteBuffer):Int {
        logAudio("---> enter configResampler ")
        // Returning 1 before any onFormatChanged means onData drops the buffer without notifying
        // the listener.
        var format = format?:return  ERROR_NONE_FORMAT
        // 24-bit PCM is rejected outright; 8-bit and 32-bit get their own byte widths and codes,
        // and any other encoding is handled as 16-bit.
        if (format.pcmEncoding != C.ENCODING_PCM_24BIT) {
            var bytesPerSample = 2
            var format_ = 1
            when (format.pcmEncoding) {
                C.ENCODING_PCM_8BIT -> {
                    bytesPerSample = 1
                    format_ = 0
                }
                C.ENCODING_PCM_32BIT -> {
                    bytesPerSample = 4
                    format_ = 2
                }
                else -> {
                    bytesPerSample = 2
                    format_ = 1
                }
            }
            // Samples per channel: for example, a 4096-byte 16-bit stereo buffer gives 4096 / 2 /
            // 2 = 1024, updated on every buffer even when the resampler is already configured.
            val sampleNum = buffer.limit() / format.channelCount / bytesPerSample
            audioResampler.setInSampleNum(sampleNum)
            // Full configuration runs only while the resampler is uninitialized; onFormatChanged
            // resets it, so a new format triggers a reconfiguration on the next buffer.
            if (!audioResampler.isInitialized()) {
                var inChannelLayout = 0
                // Only 1, 2, 3 and 6 input channels map to a layout; any other count returns
                // ERROR_LAYOUT_NOT_SURPPORT.
                when (format.channelCount) {
                    6 -> {
                        inChannelLayout = (1550 + 1)
                    }
                    3 -> {
                        inChannelLayout = 7
                    }
                    2 -> {
                        inChannelLayout = 3
                    }
                    1 -> {
                        inChannelLayout = 4
                    }
                    else -> {
                        return ERROR_LAYOUT_NOT_SURPPORT
                    }
                }
                // The output channel count comes from the prepared parameters, defaulting to 2
                // when none were set.
                audioResampler.config(mParam?.channels ?:2 , format.channelCount, sampleNum, format_, inChannelLayout, format.sampleRate)
            }
        } else {
            return ERROR_BIT_LENGTH_NOT_SUPPORT
        }
        return 0
    }

    override fun onFormatChanged(streamId: Int, format: Format) {
        this.format = format
        audioResampler.resetConfig()
        logAudio("--->  reset audio resampler")

    }

    override fun onPrepare(param: AudioParam): Int {
        logAudio("--->  nativeCreate  audioResampler ")

        return 0
    }

    override fun onStart(): Int {
        audioResampler.initialize()
        // Registration is keyed by stream id, so only this stream's decoded audio reaches onData;
        // the time base is then forced to reset for the first block.
        com.google.android.exoplayer2.audio.AudioData.getInstance().setListener(stream.streamId, this)
        isResetBasetime = true
        logAudio("--->  onstart")
        return 0
    }

    override fun onStop(): Int {
        log("---> exo audio source on stop . ")
        baseSystemTimestamp = 0
        baseExoTimestamp = 0
        systemStartTime =0L
        // Removing the listener before releasing the resampler stops further onData callbacks from
        // using it after release.
        com.google.android.exoplayer2.audio.AudioData.getInstance().removeListener(stream.streamId)
        audioResampler.release()
        hasShowDialog = false
        logAudio("--->  onstop audioResampler release")
        return 0
    }
    private var baseSystemTimestamp = 0L
    private var baseExoTimestamp =0L

    /**
     * Data is pushed through onData rather than polled, so this does nothing.
     */
    override fun onDataRead(): Int {
        return 0
    }

}
