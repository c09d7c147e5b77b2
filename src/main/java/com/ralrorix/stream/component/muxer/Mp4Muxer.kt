/*
 * Wraps an Android MediaMuxer that writes one MP4 file at path with exactly one audio and one
 * video track. The calls go in order: initMuxer adds the tracks, startMuxer starts the muxer,
 * writePacket sends each packet to the matching track, and stopMuxer stops and releases it. Write
 * failures are caught and logged, so a bad packet is dropped and writing goes on.
 */
package com.ralrorix.stream.component.muxer

import android.media.MediaFormat
import android.media.MediaMuxer

import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.utils.L
import com.ralrorix.stream.utils.log.ErrorLog

import java.io.File
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

class Mp4Muxer(private val path: String) {
    val debugFlag = true

    fun Log(s: String) {
        if (debugFlag) L.e("testMuxer", s)
    }

    private var mMuxer: MediaMuxer? = null;

    private var audioTrack = -1
    private var videoTrack = -1

    private var videoWriteCount = 0L
    private var audioWriteCount = 0L

    private var isPrepareWrite = false

    private var prevOutputPTSUs: Long = 0
    private var lastAudioPts: Long = 0
    private var lastVideoPts: Long = 0

    var prevPts: Long = 0
    var newVideoPts: Long = -1
    private var lastFlowNum: Long = 0

    /**
     * Audio is added before video. The result is true only when both tracks got an index, and
     * startMuxer checks those same indices.
     */
    fun initMuxer(audioFormat: MediaFormat, videoFormat: MediaFormat): Boolean {
        mMuxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        audioTrack = mMuxer?.addTrack(audioFormat) ?: -1
        videoTrack = mMuxer?.addTrack(videoFormat) ?: -1
        return audioTrack != -1 && videoTrack != -1
    }

    /**
     * If initMuxer failed, this does nothing and the muxer is never started.
     */
    fun startMuxer() {
        if (mMuxer != null
                && audioTrack >= 0
                && videoTrack >= 0) {
            mMuxer?.start()
        }
    }

    /**
     * A true result means stop or release threw, not that stopping worked. The inner finally
     * releases the muxer and resets the track indices even when stop throws, so the instance never
     * keeps a half-stopped muxer.
     */
    fun stopMuxer(): Boolean {
        var error = false
        try {
            try {
                mMuxer?.stop()
            } finally {
                mMuxer?.release()
                mMuxer = null
                audioTrack = -1
                videoTrack = -1
            }
        } catch (e: Exception) {
            error = true
            e.printStackTrace()
        }
        return error
    }

    /**
     * Only packet types other than AAC audio and H.264 video give false. Both write paths return
     * true even when the write failed.
     */
    fun writePacket(packet: MediaPacket): Boolean {
        if (packet.type == MediaPacket.AUDIO_AAC) {
            return wrireAudioData(packet)
        } else if (packet.type == MediaPacket.VIDEO_H264) {
            return writeVideoData(packet)
        }
        return false
    }


    private fun wrireAudioData(packet: MediaPacket): Boolean {
        try {
            // A null data or dataInfo makes !! throw. The catch logs it, and audioWriteCount is
            // left unchanged.
            mMuxer?.writeSampleData(audioTrack, packet.data!!, packet.dataInfo!!)
            audioWriteCount++
        } catch (e: Exception) {
            ErrorLog.writeLog(e.toString())
        }
        return true
    }


    private fun writeVideoData(videoData: MediaPacket): Boolean {
        try {
            // Kept in the public newVideoPts before checking, so it holds the last attempted video
            // timestamp even if the write then fails.
            newVideoPts = videoData.dataInfo!!.presentationTimeUs

            // A non-increasing timestamp is only logged here, and the sample is still written
            // below.
            checkPts(newVideoPts)
            val flags = videoData.dataInfo!!.flags
            mMuxer!!.writeSampleData(videoTrack, videoData.data!!, videoData.dataInfo!!)
            videoWriteCount++

        } catch (e: Exception) {
            ErrorLog.writeLog("XXX  $e" + "   videoData.track")
        }
        return true
    }

    /**
     * prevPts moves only on a strictly larger pts. For example, with prevPts 1000, a pts of 1000
     * gives time 0, which is logged, and prevPts stays 1000. Since prevPts starts at 0, a first
     * pts of 0 is also logged.
     */
    private fun checkPts(pts: Long) {
        val time = (pts - prevPts)
        if (time > 0) {
            prevPts = pts
        } else {
            L.d("testMuxer", " XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX error  pts ")
        }
    }

    /**
     * The US locale keeps the digits in ASCII whatever the device locale is.
     */
    private val mDateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)


    private fun getDateTimeString(): String {
        val now = GregorianCalendar()
        return mDateTimeFormat.format(now.time)
    }

    private fun scanMediaFile(path: String) {
        if (path.isNullOrEmpty()) return
        if (path == "") return
        val file = File(path)
        if (!file.exists()) return
    }
}
