/*
 * Accumulates encoded and published byte counts and samples them every sixth checkStrategy call.
 * Each sample stores a CheckInfo with the drop rate and byte rates measured since the last reset.
 * After ten samples, that is after sixty calls, generateBitrate logs the averages and the list is
 * cleared. generateBitrate only logs and returns null, so checkStrategy yields null on every call.
 * reset must run before the first check so that startTime marks the start of the period.
 */
package com.ralrorix.stream.strategy

import com.ralrorix.stream.utils.L

class BitrateStrategy {

    private var resolution = 0
    @Volatile private var encodeTotalBytes = 0L
    @Volatile private var publishTotalBytes = 0L
    private var startTime = 0L
    @Volatile private var encodePeriodBytes = 0L
    @Volatile private var publishPeriodBytes = 0L

    class Range(val min: Long, val max: Long) {}
    class Strategy(val resolution: Int, val bps: Int) {}

    private val strategyMaps = HashMap<Int, Range>().apply {
        put(540, Range(1216L, 2000L))
        put(720, Range(2000L, 3000L))
        put(1080, Range(3000L, 10000L))
    }

    fun setResolution(resolution: Int) {
        this.resolution = resolution
    }

    fun incEncodeBytes(size: Int) {
        encodeTotalBytes += size
        encodePeriodBytes += size
    }

    fun incPublishBytes(size: Int) {
        publishTotalBytes += size
        publishPeriodBytes += size
    }

    private var period = 0
    private val CHECK_PERIOD = 6

    fun reset() {
        startTime = System.currentTimeMillis()
        encodePeriodBytes = 0
        publishPeriodBytes = 0
        period = 0
    }

    class CheckInfo(
        val periodDropRate: Float,
        val encodeBps: Int,
        val publishBps: Int
    ) {}

    private var count = 0
    private val checkInfos = arrayListOf<CheckInfo>()
    private val CHECK_COUNT = 10


    fun checkStrategy(): Strategy? {
        period ++
        if (period == CHECK_PERIOD) {
            // Share of encoded bytes not published in the period; 1000 encoded and 900 published
            // gives 0.1. With zero encoded bytes this is a float 0/0, which is NaN.
            val periodDropRate = (encodePeriodBytes - publishPeriodBytes) * 1.0F / encodePeriodBytes
            val totalTime = (System.currentTimeMillis() - startTime) / 1000F
            // Rates are bytes per second, because the counters hold byte counts and totalTime is
            // in seconds.
            val publishBps = publishPeriodBytes / totalTime
            val encodeBps = encodePeriodBytes / totalTime

            checkInfos.add(CheckInfo(periodDropRate, encodeBps.toInt(), publishBps .toInt()))

            // Clears the period counters and restarts the timer, so each sample covers only its
            // own window.
            reset()
            count ++
        }
        if (count == CHECK_COUNT) {
            count = 0
            val strategy = generateBitrate()
            checkInfos.clear()
            return strategy
        }
        return null
    }

    private fun generateBitrate(): Strategy? {
        val drops = StringBuffer()
        val publishs = StringBuffer()
        var dropsS = 0F
        var publishS = 0
        var encodeS = 0
        checkInfos.forEach {
            drops.append("${it.periodDropRate}   ")
            publishs.append("${it.publishBps}    ")
            dropsS += it.periodDropRate
            publishS += it.publishBps
            encodeS += it.encodeBps
        }
        // Integer division. Here checkInfos holds CHECK_COUNT entries, so the size is never zero.
        val publishAvg = publishS / checkInfos.size
        val encodeAvg = encodeS / checkInfos.size

        L.d("BitrateStrategy", "18 sec drop rate :   $drops    sub   :    $dropsS")
        L.d("BitrateStrategy", "18 sec publish bps :   $publishs    avg   $publishAvg   $encodeAvg")
        return null
    }

}
