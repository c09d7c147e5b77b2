/*
 * Converts camera-reported sizes into MSize arrays and picks the supported size closest to a
 * requested aspect ratio and pixel area. getPreferredResolution first ranks every entry by ratio
 * distance and by area distance, letting near-equal distances share a rank. It then scans those
 * ranks in the order the priority constant selects. The companion keeps no state between calls.
 */
package com.ralrorix.stream.utils

import android.hardware.Camera

import java.io.Serializable

import kotlin.math.abs

class util : Serializable {
    companion object {
        /**
         * Selectors for getPreferredResolution: rank by ratio first, by area first, or by the sum
         * of both ranks.
         */
        val PRIORITY_BY_RATIO = 1
        val PRIORITY_BY_SIZE = 2
        val PRIORITY_BY_BOTH = 3
        /**
         * Returns null for a null or empty list; otherwise positions map one-to-one, so null
         * entries stay null in the array.
         */
        fun mapCameraSizeList2MSizeArray(list: List<Camera.Size?>?): Array<MSize?>? {
            if (list == null || list.isEmpty()) return null
            val size = Array<MSize?>(list.size) { null }
            for (i in list.indices) {
                size[i] = mapCameraSize2MSize(list[i])
            }
            return size
        }

        /**
         * Copies only width and height into a new MSize.
         */
        fun mapCameraSize2MSize(cameraSize: Camera.Size?): MSize? {
            return if (cameraSize == null) {
                null
            } else MSize(cameraSize.width, cameraSize.height)
        }

        /**
         * public API
         * 计算最优的尺寸
         */
        fun getPreferredResolution(
            supportedMap: Array<MSize?>?,
            preferRatio: MSize, preferSize: MSize, priority: Int
        ): MSize? {
            if (supportedMap == null) return null
            // Rank arrays are indexed by entry position; the filled arrays mark entries already
            // placed by earlier rounds.
            val ratioRankMap = IntArray(supportedMap.size)
            val ratioMapFilled = BooleanArray(supportedMap.size)
            val sizeRankMap = IntArray(supportedMap.size)
            val sizeMapFilled = BooleanArray(supportedMap.size)
            val preferredRatio = preferRatio.width.toFloat() / preferRatio.height
            val preferredSize = preferSize.width * preferSize.height
            var baseRatio = 0f
            var baseRatioRank = 0
            var baseSize = 0
            var baseSizeRank = 0
            // Round i takes the still-unplaced entry closest to the target ratio and, separately,
            // the one closest to the target area, so both orders end up sorted by ascending
            // distance.
            for (i in supportedMap.indices) {
                var minRatioDiff = 0f
                var ratioIndex = 0
                var isFirst = true
                for (j in supportedMap.indices) {
                    if (!ratioMapFilled[j]) {
                        val ratio =
                            supportedMap[j]!!.width.toFloat() / supportedMap[j]!!.height
                        // Strict less-than keeps the lowest index on equal distances.
                        if (isFirst || abs(ratio - preferredRatio) < minRatioDiff) {
                            minRatioDiff = abs(ratio - preferredRatio)
                            ratioIndex = j
                            isFirst = false
                        }
                    }
                }
                var minSizeDiff = 0
                var sizeIndex = 0
                isFirst = true
                for (j in supportedMap.indices) {
                    if (!sizeMapFilled[j]) {
                        val testSize = supportedMap[j]!!.width * supportedMap[j]!!.height
                        if (isFirst || abs(testSize - preferredSize) < minSizeDiff) {
                            minSizeDiff = abs(testSize - preferredSize)
                            sizeIndex = j
                            isFirst = false
                        }
                    }
                }

                // 这个差异度很小则视为相同的分辨率比
                if (i == 0) {
                    baseRatio = minRatioDiff
                    baseRatioRank = i
                    ratioRankMap[ratioIndex] = i
                    baseSize = minSizeDiff
                    baseSizeRank = i
                    sizeRankMap[sizeIndex] = i
                } else {
                    // A new ratio rank starts only when the distance exceeds the current group's
                    // first distance by more than 0.015; against a 16:9 target (1.7778), an entry
                    // at 1.7700 differs by 0.0078 and joins rank 0.
                    if (minRatioDiff > baseRatio + 0.015) {
                        baseRatio = minRatioDiff
                        baseRatioRank = i
                        ratioRankMap[ratioIndex] = i
                    } else {
                        ratioRankMap[ratioIndex] = baseRatioRank
                    }
                    // Area distances arrive ascending, so only exactly equal distances share a
                    // rank.
                    if (minSizeDiff > baseSize) {
                        baseSize = minSizeDiff
                        baseSizeRank = i
                        sizeRankMap[sizeIndex] = i
                    } else {
                        sizeRankMap[sizeIndex] = baseSizeRank
                    }
                }
                ratioMapFilled[ratioIndex] = true
                sizeMapFilled[sizeIndex] = true
            }
            // Stays 0 when priority matches none of the constants, returning the first entry.
            // Example: target 16:9 at 1280x720 over 1920x1080, 1280x720 and 640x480 gives ratio
            // ranks 0,0,2 and area ranks 2,0,1, so the ratio priority picks 1280x720.
            var preferredIndex = 0
            if (priority == PRIORITY_BY_RATIO) {
                var baseRank = 0
                var poorSize = 0
                for (i in supportedMap.indices) {
                    // Keeps the lowest ratio rank, breaking ties by the lower area rank; a later
                    // equal pair does not replace an earlier one.
                    if (i == 0 || ratioRankMap[i] < baseRank || ratioRankMap[i] == baseRank && sizeRankMap[i] < poorSize) {
                        baseRank = ratioRankMap[i]
                        poorSize = sizeRankMap[i]
                        preferredIndex = i
                    }
                }
            } else if (priority == PRIORITY_BY_SIZE) {
                var baseRank = 0
                var poorRatio = 0
                for (i in supportedMap.indices) {
                    // Mirrors the ratio case: lowest area rank, with ties broken by ratio rank.
                    if (i == 0 || sizeRankMap[i] < baseRank || sizeRankMap[i] == baseRank && ratioRankMap[i] < poorRatio) {
                        poorRatio = ratioRankMap[i]
                        baseRank = sizeRankMap[i]
                        preferredIndex = i
                    }
                }
            } else if (priority == PRIORITY_BY_BOTH) {
                var baseRank = 0
                var poorRank = 0
                for (i in supportedMap.indices) {
                    // Lowest sum of both ranks, with ties going to the lower ratio rank.
                    if (i == 0 || ratioRankMap[i] + sizeRankMap[i] < baseRank || ratioRankMap[i] + sizeRankMap[i] == baseRank && ratioRankMap[i] < poorRank) {
                        poorRank = ratioRankMap[i]
                        baseRank = ratioRankMap[i] + sizeRankMap[i]
                        preferredIndex = i
                    }
                }
            }
            return supportedMap[preferredIndex]
        }
    }

}
