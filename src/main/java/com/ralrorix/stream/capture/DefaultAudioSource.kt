/*
 * Captures microphone or USB audio through an AudioRecord and hands each read block to the
 * listener as timestamped PCM. onPrepare must run first: it sizes the buffer, primes the allocator
 * and builds the recorder. onStart launches a RecordThread that starts recording, sets streamTag
 * and loops until stopped. Each read goes into an allocator buffer when an allocator exists, or a
 * fresh direct buffer otherwise. onStop clears the loop flag and joins the thread, which releases
 * the recorder and nulls audioRecord before it exits.
 */
package com.ralrorix.stream.capture

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import java.nio.ByteBuffer

open class DefaultAudioSource : BaseAudioSource {
    private val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT // 16Bit
    private var AUDIO_SOURCE = MediaRecorder.AudioSource.DEFAULT
    var audioRecord: AudioRecord? = null
    private var recordThread: RecordThread?=null
    /**
     * Minimum AudioRecord buffer size for the current format, in bytes; it sizes the allocator's
     * buffers and the fallback direct buffer, so one read fills at most one buffer.
     */
    var recordBufSize = 0
    private var aecControl: AcousticEchoCanceler? = null
    private var agcControl: AutomaticGainControl? = null
    private var noiseControl: NoiseSuppressor? = null

    constructor(stream: Stream, alloctor: IAllocator?)
            : super(stream, alloctor) {
    }


    /**
     * Stays Stream.EMPTY until the record thread has started the recorder, then takes the
     * configured stream; every emitted packet and getAudioStream report this value.
     */
    private var streamTag:Stream= Stream.EMPTY
    override fun onPrepare(param: AudioParam): Int {
        // Only a channel count of exactly 2 selects stereo; every other count, including 0 or 6,
        // falls back to mono.
        var channelConfig = AudioFormat.CHANNEL_IN_MONO
        when (param.channels) {
            2 -> {
                channelConfig = AudioFormat.CHANNEL_IN_STEREO
            }
            else -> {}
        }
        recordBufSize = AudioRecord.getMinBufferSize(
            param.samplerate, channelConfig, AUDIO_ENCODING
        )
        // Priming the allocator with the same size keeps allocated buffers large enough for a full
        // read in onDataRead.
        alloctor?.initAllocate(recordBufSize)
        if(stream == Stream.USB) {
            switchToUsb()
        }
        // If construction throws, audioRecord is left as it was and onPrepare returns -1, so the
        // source is not prepared.
        try {
            audioRecord = AudioRecord(
                AUDIO_SOURCE,
                param.samplerate,
                channelConfig,
                AUDIO_ENCODING,
                recordBufSize
            )
        } catch (e: Exception) {
            L.d("UsbAudio", "audioRecord init failed " + e.message)
            return -1
        }
        return 0
    }

    private fun   checkAndEnableFeature() {
        val isAecSupport = AcousticEchoCanceler.isAvailable()
        val isAgcSupport = AutomaticGainControl.isAvailable()
        val isNsSupport = NoiseSuppressor.isAvailable()
        L.d("AUDIO_DEFAULT", "AEC SUPPORT " + isAecSupport + "  AGC SUPPORT " + isAgcSupport + "   NS SUPPORT " + isNsSupport + " ")
        if (isAecSupport) {
            aecControl = AcousticEchoCanceler.create(getAudioSessionId()).also {
                it?.enabled =true
            }
        }
        if (isAgcSupport) {
            agcControl = AutomaticGainControl.create(getAudioSessionId()).also {
                it?.enabled =true
            }
        }
        if (isNsSupport) {
            noiseControl = NoiseSuppressor.create(getAudioSessionId()).also {
                it?.enabled =true
            }
        }
    }

    private fun disableFeature(){
        aecControl?.enabled = false
        aecControl?.release()
        aecControl = null
        agcControl?.enabled = false
        agcControl?.release()
        agcControl = null
        noiseControl?.enabled = false
        noiseControl?.release()
        noiseControl = null
    }
    open fun onSetAudioChannel():Boolean {
        return false
    }
    override fun onStart(): Int {

        // A new thread is built on each start because a Java Thread cannot be started twice.
        recordThread = RecordThread()
        recordThread?.startRecording()
        return 0
    }

    override fun onStop(): Int {
        Log.d("testAudioCapture", "---> stop record  " + stream.sourceName)
        // Clearing the flag ends the read loop, and the interrupt wakes any blocking wait; join
        // then holds onStop until the thread has released audioRecord.
        recordThread?.stopRecording()
        recordThread?.join()
        return 0
    }

    override fun onDataRead(): Int {
        var data: ByteBuffer?=null
        val buffer = alloctor?.allocate()

        // Without an allocator, or when it hands back no data, a new direct buffer of
        // recordBufSize is created for this read alone.
        data = buffer?.getData(true)?:ByteBuffer.allocateDirect(recordBufSize)

        // A missing recorder makes this return -1, which the record thread treats as an error.
        val len = audioRecord?.read(data, data.capacity())?:return -1
        // Only counts from 0 to capacity are delivered; a negative result is skipped and still
        // returns 0. For a read of 3840 bytes, position 3840 then flip leaves the buffer readable
        // from 0 to limit 3840.
        if(len in 0..data.capacity()) {
            data.position(len)
            data.flip()
            if(buffer != null) {
                mListener?.onData( AudioPacket(streamTag, buffer, raiseFactor, System.currentTimeMillis(), 1))
            }else{
                mListener?.onData( AudioData(streamTag,data, raiseFactor, System.currentTimeMillis(), 1))
            }
        }
        return 0
    }

    override fun getAudioSessionId(): Int {
        return audioRecord?.audioSessionId ?:-1
    }

    override fun getAudioStream(): Stream {
       return  streamTag
    }

    /**
     * Runs recording on its own thread so blocking reads never run on the caller's thread; the
     * thread owns audioRecord's release.
     */
    private inner class RecordThread : Thread("AudioMicRecord") {
        /**
         * Volatile so a stop issued from another thread is seen by the loop on its next check.
         */
        @Volatile
        private var readFlag = false
        fun startRecording() {
            Log.d("testAudioCapture", "---> audiothread startRecording")
            readFlag = true
            // Start is skipped if the thread is already running, so a repeated call only resets
            // the flag.
            if (!isAlive) {
                start()
            }
        }

        fun stopRecording() {
            readFlag = false
            interrupt()
            Log.d("testAudioCapture", "---> audiothread stopRecording")
        }

        override fun run() {
            super.run()
            try {
                // A null recorder returns at once without reporting an error; a start that throws
                // is caught below, frees the recorder and reports -2.
                audioRecord?.startRecording()?:return
                onSetAudioChannel()
                streamTag = this@DefaultAudioSource.stream
                Log.d("testAudioCapture", "---> audioRecord startRecording")
            }catch (e:Exception){
                L.d("UsbAudio", "audioRecord start failed " + e.message)
                audioRecord?.release()
                audioRecord = null
                mErrorListener?.onError(-2)
                return
            }

            // A read result of -1 reports error -2 and leaves the loop, so the same release path
            // runs after both a stop and a failure.
            while (readFlag) {
                if (reading() == -1) {
                    mErrorListener?.onError(-2)
                    break
                }
            }
            L.d("testAudioCapture", "default audio source read thread exit . ")
            // Release runs on this thread after the loop ends, so audioRecord is not released
            // while a read is still in progress.
            try {
                audioRecord?.also {
                    it.release()
                    Log.d("testAudioCapture", "---> audioRecord?.release")
                    audioRecord = null
                }
            }catch (e:Exception) {
                Log.d("testAudioCapture", e.toString())
            }
        }
    }
}
