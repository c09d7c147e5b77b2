/*
 * Plays 16-bit PCM through an AudioTrack that is fed from a queue. offer copies each incoming byte
 * array into a direct ByteBuffer and enqueues it. A consumer thread takes the buffers in order and
 * writes them to the track with blocking writes. start must be called to create both the thread
 * and the track. stop interrupts the thread, which then stops and releases the track, clears the
 * queue and nulls its own reference.
 */
package tv.ralrorix.usbaudio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

/**
 * Audio out
 */
class AudioOut(rate: Int, channels: Int) {
    private val TAG = "AudioOutputTrack"
    private var mSampleRate = 44100
    private var mChannels = AudioFormat.CHANNEL_OUT_STEREO
    private var mAudioTrack: AudioTrack? = null
    private var runFlag = false
    private var consumeThread: AudioConsumeThread? = null
    private var minBufferSize = 0
    private val queue = LinkedBlockingQueue<ByteBuffer>()
    private val THRESHOLD_DROP = 3;

    init {
        this.mSampleRate = rate;
        if (channels == 1) {
            this.mChannels = AudioFormat.CHANNEL_OUT_MONO
        }
    }

    fun start() {
        // Ends any running consumer and waits for it. Its cleanup (releasing the old track,
        // clearing the queue, nulling consumeThread) then finishes before a new thread and track
        // exist.
        stop()
        consumeThread?.join()

        if (consumeThread == null) {
            consumeThread = AudioConsumeThread()
        }
        if (!consumeThread!!.isAlive) {
            runFlag = true
            consumeThread?.priority = Thread.MAX_PRIORITY
            consumeThread?.start()
        }

        mAudioTrack = createAudioTrack(mSampleRate, mChannels)
        if (mAudioTrack != null && mAudioTrack!!.state != AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack!!.play()
        }
    }

    fun createAudioTrack(sampleRate: Int, channels: Int): AudioTrack? {
        // The track is sized at ten times this minimum. An odd or non-positive result, including
        // the negative error codes getMinBufferSize returns, makes the method return null, and
        // start then skips play. For example, a minimum of 4000 bytes gives a 40000-byte track
        // buffer.
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT)
        if (minBufferSize % 2 != 0 || minBufferSize < 1) {
            Log.e(TAG, "[Error]audio out " + " createAudioTrack : Invalid audio buffer size.   " + minBufferSize + " ")
            return null
        }
        val track = AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
                mChannels, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 10, AudioTrack.MODE_STREAM)
        Log.d(TAG, "created AudioTrack" + minBufferSize)
        track.setVolume(0.05f)
        return track
    }

    private fun write(buffer: ByteArray, offset: Int, length: Int): Int {
        if (mAudioTrack == null || mAudioTrack!!.state == AudioTrack.STATE_UNINITIALIZED) {
            return -1
        }
        return mAudioTrack!!.write(buffer, offset, length)
    }

    private fun write(buffer: ByteBuffer, length: Int): Int {
        if (mAudioTrack == null || mAudioTrack!!.state == AudioTrack.STATE_UNINITIALIZED) {
            return -1
        }
        // The blocking write paces the consumer to playback speed. It returns -1 when there is no
        // usable track.
        return mAudioTrack!!.write(buffer, length, AudioTrack.WRITE_BLOCKING)
    }

    fun offer(buffer: ByteArray) {
        // Buffers are queued when no track exists yet or when the track is initialized. The array
        // is copied, so the caller may reuse it.
        if (mAudioTrack == null || mAudioTrack!!.state != AudioTrack.STATE_UNINITIALIZED) {
                val byteBuffer = ByteBuffer.allocateDirect(buffer.size)
                byteBuffer.put(buffer)
                byteBuffer.flip()
                queue.offer(byteBuffer)
        }
    }

    fun stop() {
        runFlag = false
        consumeThread?.interrupt()
    }

    inner class AudioConsumeThread : Thread("AudioOutConsumeThread") {
        override fun run() {
            super.run()
            // take blocks on an empty queue. stop's interrupt raises an exception there, which is
            // logged and ends the loop.
            while (!Thread.interrupted() && runFlag) {
                try {
                    val buffer = queue.take()
                    write(buffer, buffer.limit())
                } catch (e: Exception) {
                    Log.e(TAG, "AudioConsumeThread :  " + e.toString())
                    break;
                }
            }
            if (mAudioTrack != null && mAudioTrack!!.state != AudioTrack.STATE_UNINITIALIZED) {
                mAudioTrack!!.stop()
                mAudioTrack!!.release()
            }
            queue.clear()
            consumeThread = null
        }
    }

    fun getFrameRate(): Int {
        return mSampleRate
    }

    fun getAudioTrack(): AudioTrack? {
        return mAudioTrack;
    }

    fun getMinBufferSize(): Int {
        return minBufferSize
    }
}
