/*
 * Keeps rolling counters for a publisher: video frames sent versus dropped, frames per second and
 * bits per second. Each nested class works the same way: callers bump counters as events happen
 * and call heartbeat regularly, and once 3000 ms have passed since the window start the counters
 * become a rate and restart. VideoStatistic keeps up to 20 period snapshots to give a drop rate
 * over about a minute. FPSStatistic also sends fps to the OSS log when heartbeat closes a window.
 * Call reset or resetAll first, so the window starts at the current time rather than at zero.
 */
package com.ralrorix.stream.module.publish.rtmp

import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.utils.L
import java.util.concurrent.LinkedBlockingQueue

class Statistic {

    class VideoStatistic {
        /**
         * Snapshot of one closed period's counts, stamped with the time it was created.
         */
        data class DropInfo (
            val periodTotal: Int,
            val periodDrop: Int,
            val periodSend: Int,
            val timeStamp: Long = System.currentTimeMillis(),
            var dropRate: Float = 0f
        )
        /**
         * Running totals since resetAll; every dropped frame also counts toward wholeTotal.
         */
        var wholeTotal: Long = 0
        var wholeDropTotal: Long = 0

        private var mStartTime: Long = 0
        private var periodTotalCount: Int = 0
        private var periodDropCount: Int = 0
        private var periodSendCount: Int = 0
        /**
         * Published copies of the last closed period, while the private Count fields keep counting
         * the current one.
         */
        var periodTotal: Int = 0
        var periodDrop: Int = 0
        var periodSend: Int = 0
        var periodDropRate: Float = 0f

        /**
         * Sums over all queued periods, written by outPeriod.
         */
        var totalInWindow: Int = 0
        var dropInWindow: Int = 0

        private val queue = LinkedBlockingQueue<DropInfo>(21)
        private final val TIME_THRESHOLD = 3000

        fun resetAll() {
            mStartTime = System.currentTimeMillis();
            wholeTotal = 0
            wholeDropTotal = 0
            periodTotalCount = 0
            periodDropCount = 0
            periodSendCount = 0
            periodTotal = periodTotalCount
            periodDrop = periodDropCount
            periodSend = periodSendCount
            queue.clear()
        }

        fun incDrop(num: Int) {
            periodDropCount += num
            periodTotalCount += num
            wholeDropTotal += num
            wholeTotal += num
        }

        fun incsend() {
            periodSendCount += 1
            periodTotalCount += 1
            wholeTotal += 1
        }

        fun resetPreiod() {
            periodTotalCount = 0
            periodDropCount = 0
            periodSendCount = 0
        }

        private fun outPeriod() {
            periodTotal = periodTotalCount
            periodDrop = periodDropCount
            periodSend = periodSendCount
            val info = DropInfo(periodTotal, periodDrop, periodSend)
            // Takes the oldest snapshot once 20 are held, so the window stays at 20 periods, about
            // 60 s with 3000 ms periods.
            if (queue.size >= 20) queue.take()
            queue.put(info)

            var totalCount: Int = 0
            var dropCount: Int = 0

            for (it in queue) {
                totalCount += it.periodTotal
                dropCount += it.periodDrop
            }

            dropInWindow = dropCount
            totalInWindow = totalCount
            // Example: window totals of 200 frames with 10 dropped give 10 / 200 = 0.05; an empty
            // window gives 0 instead of dividing by zero.
            periodDropRate = if (totalCount == 0) 0f else  dropCount.toFloat() / totalCount
        }

        /**
         * A period only closes here, so its real length depends on how often this is called;
         * outPeriod must run before resetPreiod, or the snapshot would hold zeros.
         */
        fun heartbeat() {
            val currentTime = System.currentTimeMillis()
            if (currentTime - mStartTime >= TIME_THRESHOLD) {
                mStartTime = currentTime
                outPeriod()
                resetPreiod()
            }
        }
    }

    class FPSStatistic {
        var fps = 0
            private set

        private var mStartTime: Long = 0
        var count: Int = 0
            private set

        fun reset() {
            mStartTime = System.currentTimeMillis()
            count = 0
        }

        /**
         * Closes the window on a frame once 3 s have passed; fps is a whole-number per-second
         * rate, e.g. 89 frames gives 29.
         */
        fun incFrames() {
            count++
            val currentTime = System.currentTimeMillis()
            if (currentTime - mStartTime >= 3 * 1000) {
                fps = count / 3
                count = 0
                mStartTime = currentTime
            }
        }

        /**
         * Closes the same window when no frames arrive, so fps falls to 0 after an idle window.
         */
        fun heartbeat() {
            val currentTime = System.currentTimeMillis()
            if (currentTime - mStartTime >= 3 * 1000) {
                fps = count / 3
                count = 0
                mStartTime = currentTime;
                //上报OSS
                OssLogServiceUpload.instance.setRenderLog(OssLogServiceUpload.instance.getFPSLogFormat("3000","fps",fps.toString()))
            }
        }
    }

    class BPSStatistic {
        private var mStartTime: Long = 0
        private var mCounts: Long = 0
        var bps: Long = 0
            private set
        private var txBySystem: Long = 0
        private var lastTx: Long = 0

        fun reset() {
            mStartTime = System.currentTimeMillis()
            mCounts = 0
        }

        /**
         * Bits add up until 3 s have passed; bps is their per-second average, e.g. 3,000,000 bits
         * gives 1,000,000.
         */
        fun addBits(bits: Long) {
            mCounts += bits
            val currentTime = System.currentTimeMillis()
            if (currentTime - mStartTime >= 3 * 1000) {
                bps = mCounts / 3
                mCounts = 0
                mStartTime = currentTime

                L.d("BPS_SEND","3 sec publisher send bps :  $bps     system send bps  $txBySystem")
            }
        }

        /**
         * Same window close as addBits, so bps drops to 0 when nothing is sent.
         */
        fun heartbeat() {
            val currentTime = System.currentTimeMillis()

            if (currentTime - mStartTime >= 3 * 1000) {
                bps = mCounts / 3
                mCounts = 0
                mStartTime = currentTime

                L.d("BPS_SEND","3 sec publisher send bps :  $bps     system send bps  $txBySystem")
            }
        }
    }

}
