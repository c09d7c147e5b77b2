/*
 * Picks packets to discard from backed-up audio and video packet queues by measuring how much
 * presentation time each queue spans and trimming the excess from the head. dropAudioFrame and
 * dropVideoFrame only read a snapshot of the queue and return the chosen packets (or null),
 * leaving removal to the caller. dropUntilVideo removes packets itself, so both queues restart at
 * the first queued key frame. Spans come from the first and last pts of each kind, divided by 1000
 * into milliseconds, and are compared against the THRESHOLD table filled in init. Video goes as
 * whole non-key groups built by getVideoFrameGroups plus individual key frames.
 */
package com.ralrorix.stream.module.publish.rtmp

import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.utils.L
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue

/**
 * gopSize - 1 is the groupIndex that marks the last non-key frame of a complete group in
 * getVideoFrameGroups.
 */
class DropFrameCal constructor(private val gopSize: Int) {

    /**
     * Holds the non-key groups and the key frames, each in queue order.
     */
    class FrameSplit{
        val frameGroups: MutableList<FrameGroup> = ArrayList()
        val keyFrames: ArrayList<MediaPacket> = ArrayList()
    }
    /**
     * One run of non-key frames following a key frame, with the summed duration that
     * dropVideoFrame charges against its budget.
     */
    class FrameGroup{
        var couldDrop = false
        val group: ArrayList<MediaPacket> = ArrayList()
        var duration:Long = 0
    }
    /**
     * Both spans are in milliseconds.
     */
    class VideoFrameThreshold {
        var videoKeyThreshold: Long = 0
        var videoThreshold: Long = 0
    }
    class AudioFrameThreshold {
        var audioKeyThreshold: Long = 0
    }

    /**
     * 丢弃一个GOP的非关键帧
     * 丢弃0.5倍的音频关键帧
     * */
    private val FRAMEPORITY: HashMap<Int, Int> = HashMap()
    /**
     * Milliseconds of queued span allowed per priority level before dropping starts: LOW gives
     * 4*1000/2 = 2000, and MIDDLE gives 8*1000/2 = 4000.
     */
    private val THRESHOLD: HashMap<Int, Long> = HashMap()
    private val PORITY_HIGHEST = 12

    private val PORITY_HIGH = 12
    private val PORITY_MIDDLE = 8
    private val PORITY_LOW = 4
    private val LOG_DEBUG = true
    private fun log(log: String) {
        if (LOG_DEBUG) {
            L.d("DROP_FRAME", log)
        }
    }


    /**
     * Both drop methods do nothing while the queue holds fewer than 4*30 = 120 packets, whatever
     * their span.
     */
    private fun guessNeedDropCount(): Int {
        return PORITY_LOW * 30
    }

    init {
        FRAMEPORITY[MediaPacket.AUDIO_CSD] = PORITY_HIGHEST
        FRAMEPORITY[MediaPacket.VIDEO_CSD] = PORITY_HIGHEST
        FRAMEPORITY[MediaPacket.VIDEO_H264_KEY] = PORITY_MIDDLE
        FRAMEPORITY[MediaPacket.AUDIO_AAC] = PORITY_HIGH
        FRAMEPORITY[MediaPacket.VIDEO_H264] = PORITY_LOW
        THRESHOLD[PORITY_HIGHEST] = Long.MAX_VALUE
        THRESHOLD[PORITY_HIGH] = PORITY_HIGH * 1000L
        THRESHOLD[PORITY_MIDDLE] = PORITY_MIDDLE * 1000L/2
        THRESHOLD[PORITY_LOW] = PORITY_LOW * 1000L/2
    }

    /**
     * Returns the oldest AAC packets whose durations add up to at least the excess over 2000 ms
     * plus a 1000 ms margin. Returns null when the queue is short or within the limit. Example:
     * AAC pts 3,500,000 apart give 3500 ms and a budget of 1500 + 1000 = 2500, so with packets of
     * duration 20 the first 125 AAC packets are chosen.
     */
    fun dropAudioFrame(queue: LinkedBlockingQueue<MediaPacket>): MutableList<MediaPacket>? {
        if (queue.size < guessNeedDropCount()) {
            return null
        }
        val audioThreshold = getAudioQueueDuration(queue)
        log("audio threshold : ${audioThreshold.audioKeyThreshold} ")

        var needDropAudio = (audioThreshold.audioKeyThreshold -
                THRESHOLD[PORITY_LOW]!!)
        if (needDropAudio <= 0) {
            return null
        }
        needDropAudio += (THRESHOLD[PORITY_LOW]!!/2)
        log("needDropAudio     :    " + needDropAudio + "   ")

        val drops = ArrayList<MediaPacket>()
        // The loop works on a snapshot, so packets offered by another thread afterwards are not
        // considered. Non-AAC packets are skipped without touching the budget.
        val list = queue.toList()
        for (packet in list) {
            if (packet.type == MediaPacket.AUDIO_AAC && needDropAudio > 0) {
                drops.add(packet)
                needDropAudio -= packet.duration
                log("drop  one frame audio   " + needDropAudio + "      " + packet.duration + "  ")
            }
            if (needDropAudio <= 0) {
                break
            }
        }
        return drops
    }

    /**
     * Keeps two budgets: non-key span over 2000 ms, spent by whole droppable groups, and key-frame
     * span over 4000 ms, spent by key frames at a flat 1500 each. Returns null only when neither
     * span exceeds its limit; otherwise the list may still be empty.
     */
    fun dropVideoFrame(queue: LinkedBlockingQueue<MediaPacket>): MutableList<MediaPacket>? {
        if (queue.size < guessNeedDropCount()) {
            return null
        }
        val videoThreshold = getVideoQueueDuration(queue)
        log("video threshold : ${videoThreshold.videoThreshold} " +
                "   video key threshold : ${videoThreshold.videoKeyThreshold} ")

        var needDropVideo = (videoThreshold.videoThreshold - THRESHOLD[PORITY_LOW]!!)
        var needDropVideoKey = (videoThreshold.videoKeyThreshold -
                THRESHOLD[PORITY_MIDDLE]!!)
        if (needDropVideoKey <= 0 && needDropVideo <= 0) {
            return null
        }
        // The half-threshold margins are added after the gate above, and only to a budget that
        // is already positive, so a span under its own threshold drops nothing of its kind.
        if (needDropVideo > 0) needDropVideo += (THRESHOLD[PORITY_LOW]!!/2)
        if (needDropVideoKey > 0) needDropVideoKey += (THRESHOLD[PORITY_MIDDLE]!!/2)
        log("needDropVideo    :     " + needDropVideo + 
                "    needDropVideoKey     :     " + needDropVideoKey +
                "      needDropVideoKey      " + needDropVideoKey + " ")
        val drops = ArrayList<MediaPacket>()
        val frameGroups = getVideoFrameGroups(queue.toList())
        // Groups marked couldDrop are dropped whole until the non-key budget is spent.
        for (group in frameGroups.frameGroups) {
            // A group's duration includes its opening key frame's duration although that key frame
            // is not in group, so the budget falls by more than the packets added.
            if (group.couldDrop && needDropVideo > 0) {
                drops.addAll(group.group)
                needDropVideo -= group.duration
                log("drop  one group video   " + group.duration + "   size :    " + group.group
                    .size + "     first index :  " + group.group[0].groupIndex + " ")
            }
        }

        // Example: a key span of 7000 ms gives 3000 + 2000 = 5000. After three key frames 500
        // remains and the fourth brings it to -1000, so the four oldest key frames are chosen.
        for (packet in frameGroups.keyFrames) {
            if (needDropVideoKey > 0) {
                drops.add(packet)
                needDropVideoKey -= 1500L
                log("drop  one frame video key   " + needDropVideoKey + "  ")
            }
            if (needDropVideoKey <= 0) break
        }
        return drops
    }


    /**
     * Measures the span in ms between the first and last non-key H264 pts, and separately between
     * the first and last key H264 pts. A pts of 0 doubles as "not found yet", so a packet at pts 0
     * is passed over. A kind with no packets, or with just one, yields a span of 0.
     */
    private fun getVideoQueueDuration(queue: LinkedBlockingQueue<MediaPacket>): VideoFrameThreshold {
        var nonKeyPtsBack: Long = 0
        var keyPtsBack: Long = 0
        var nonKeyPtsFront: Long = 0
        var keyPtsFront: Long = 0
        val list = queue.toList()
        for (packet in list) {
            if (packet.type == MediaPacket.VIDEO_H264 && !packet.key && nonKeyPtsFront == 0L) {
                nonKeyPtsFront = packet.pts
            }
            if (packet.type == MediaPacket.VIDEO_H264 && packet.key && keyPtsFront == 0L) {
                keyPtsFront = packet.pts
            }
            if (keyPtsFront != 0L && nonKeyPtsFront != 0L) {
                break
            }
        }
        // Walks backward from the tail to find the newest pts of each kind, stopping once both are
        // found.
        for (i in list.indices) {
            val index = list.size - 1 - i
            val packet = list[index]
            if (packet.type == MediaPacket.VIDEO_H264 && !packet.key && nonKeyPtsBack == 0L) {
                nonKeyPtsBack = packet.pts
            }
            if (packet.type == MediaPacket.VIDEO_H264 && packet.key && keyPtsBack == 0L) {
                keyPtsBack = packet.pts
            }
            if (keyPtsBack != 0L && nonKeyPtsBack != 0L) {
                break
            }
        }

        //ms
        return VideoFrameThreshold().apply {
            videoThreshold = (nonKeyPtsBack - nonKeyPtsFront) / 1000
            videoKeyThreshold =  (keyPtsBack - keyPtsFront) / 1000
        }
    }

    /**
     * Applies the same first-to-last measurement to AAC packets only. A queue without AAC yields
     * 0, so dropAudioFrame then returns null.
     */
    private fun getAudioQueueDuration(queue: LinkedBlockingQueue<MediaPacket>): AudioFrameThreshold {
        val list = queue.toList()
        var ptsBack: Long = 0
        var ptsFront: Long = 0

        for (packet in list) {
            if (packet.type == MediaPacket.AUDIO_AAC && ptsFront == 0L) {
                ptsFront = packet.pts
            }
            if (ptsFront != 0L) {
                break
            }
        }
        for (i in list.indices) {
            val index = list.size - 1 - i
            val packet = list[index]
            if (packet.type == MediaPacket.AUDIO_AAC && ptsBack == 0L) {
                ptsBack = packet.pts
            }
            if (ptsBack != 0L) {
                break
            }
        }
        //ms
        return AudioFrameThreshold().apply { audioKeyThreshold = (ptsBack - ptsFront) / 1000 }
    }


    /**
     * 以关键帧为界，把其后的非关键帧分成一组，关键帧单独收集
     * 组内最后一帧的序号为 gopSize - 1 时，该组可整组丢弃
     */
    private fun getVideoFrameGroups(queue: List<MediaPacket>): FrameSplit {
        val frameGroups: FrameSplit = FrameSplit()
        var frame: FrameGroup? = null
        var lastFrameIndex = 0
        for (packet in queue) {
            if (packet.type == MediaPacket.VIDEO_H264 && packet.key) {
                if (frame != null && frame.group.isNotEmpty()) {
                    // Example with gopSize 30: a closed group whose last non-key frame has
                    // groupIndex 29 is marked droppable. A group cut short by a new key frame
                    // keeps couldDrop false.
                    if (lastFrameIndex == gopSize - 1) {
                        run {
                            frame.couldDrop = true
                        }
                    }
                    frameGroups.frameGroups.add(frame)
                }
                frame = FrameGroup()
                frameGroups.keyFrames.add(packet)
                // The new group's duration starts with the key frame's duration, though the key
                // frame goes only into keyFrames.
                frame.duration = frame.duration + packet.duration
            }
            if (packet.type == MediaPacket.VIDEO_H264 && !packet.key) {
                // Non-key frames ahead of the first key frame form a group of their own, which can
                // also be marked droppable.
                if (frame == null) {
                    frame = FrameGroup()
                }
                frame.group.add(packet)
                lastFrameIndex = packet.groupIndex
                frame.duration = frame.duration + packet.duration
            }
        }
        // The trailing group is closed the same way after the loop. A GOP still arriving has a
        // last groupIndex below gopSize - 1 and so is kept.
        frame?.let {
            if (it.group.isNotEmpty()) {
                if (!frameGroups.frameGroups.contains(it) && lastFrameIndex == gopSize - 1) {
                    run { it.couldDrop = true }
                }
                frameGroups.frameGroups.add(it)
            }
        }
        return frameGroups
    }

    /**
     * Removes every video packet ahead of the first key packet, and every audio packet ahead of
     * that key frame's pts, so both queues start at the same point. If no video packet is key,
     * keyFrameTime ends as the last packet's pts and the whole video snapshot is removed. An empty
     * video queue leaves keyFrameTime at 0.
     */
    fun dropUntilVideo(audio: LinkedBlockingQueue<MediaPacket>, video: LinkedBlockingQueue<MediaPacket>) {
        val needDropVideo: MutableList<MediaPacket> = ArrayList()
        var keyFrameTime: Long = 0
        for (packet in video.toList()) {
            keyFrameTime = packet.pts
            if (packet.key) {
                break
            }
            needDropVideo.add(packet)
        }
        log("dropUntilVideo  need drop  video " + needDropVideo.size + "   need drop audio time " + keyFrameTime)

        val needDropAudio: MutableList<MediaPacket> = ArrayList()
        // Scanning stops at the first audio packet at or after keyFrameTime, so only a leading run
        // is removed even if later packets carry older pts.
        for (packet in audio.toList()) {
            if (packet.pts >= keyFrameTime) {
                break
            }
            needDropAudio.add(packet)
        }
        log("dropUntilVideo  need drop  audio " + needDropAudio.size + "  ")
        // removeAll deletes the snapshot's packets by equality, leaving any packets queued since
        // the snapshot in place.
        video.removeAll(needDropVideo)
        audio.removeAll(needDropAudio)
    }

}
