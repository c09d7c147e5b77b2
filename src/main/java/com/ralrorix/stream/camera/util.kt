/*
 * Turns camera size lists into MSize arrays and picks one supported resolution. It ranks every
 * candidate twice: once by how far its width/height ratio is from a preferred ratio, once by how
 * far its pixel area is from a preferred area. A priority flag then decides which rank leads and
 * which breaks ties. All members sit in the companion, so callers use them without an instance.
 */
package com.ralrorix.stream.camera

import android.hardware.Camera

import java.io.Serializable

class util : Serializable {

    companion object {
        /**
         * These are bit values, so PRIORITY_BY_BOTH is 3, but getPreferredResolution only tests
         * priority for equality.
         */
        val PRIORITY_BY_RATIO = 1
        val PRIORITY_BY_SIZE = 2
        val PRIORITY_BY_BOTH = PRIORITY_BY_RATIO or PRIORITY_BY_SIZE

        /**
         * Returns null for both a null and an empty list; otherwise the array keeps the list's
         * length and order.
         */
        fun mapCameraSizeList2MSizeArray(l: List<Camera.Size>?): Array<MSize?>? {
            if (l == null || l.isEmpty()) {
                return null
            }
            val resultArray = arrayOfNulls<MSize>(l.size)
            for (i in 0..l.size - 1) {
                resultArray[i] = mapCameraSize2MSize(l[i])
            }
            return resultArray
        }

        fun mapCameraSize2MSize(s: Camera.Size?): MSize? {
            return if (s != null) MSize(s.width, s.height) else null
        }

        /**
         * Returns null when supportedMap is null; preferRatio is used only for its shape and
         * preferSize only for its area. Worked case: prefer 16x9 and 1280x720 over [640x480,
         * 1920x1080, 1280x720]; ratio ranks are [2,0,0] and size ranks [1,2,0], so every priority
         * picks 1280x720.
         */
        fun getPreferredResolution(supportedMap: Array<MSize?>?, preferRatio: MSize , preferSize: MSize , priority: Int): MSize? {

            if (supportedMap == null) {
                return null
            }
            // xPre: rank of each item by closeness to the preferred ratio
            // yPre: rank of each item by closeness to the preferred frame size
            val xPre = IntArray(supportedMap.size)
            // The ratio pass and the size pass keep separate treated flags, because each turn of
            // the outer loop picks its next ratio item and its next size item independently.
            val xisTreated = BooleanArray(supportedMap.size)
            val yPre = IntArray(supportedMap.size)
            val yisTreated = BooleanArray(supportedMap.size)

            // Float division makes 4:3 come out as 1.333 rather than 1; the size target is a pixel
            // area, which is 921600 for 1280x720.
            val preferredRatio = preferRatio.width.toFloat() / preferRatio.height
            val preferredMax = preferSize.width * preferSize.height

            var lastX = 0f      // ratio distance of the last item that opened a new rank
            var lastY = 0       // size distance of the last item that opened a new rank
            var xRank = 0
            var yRank = 0
            // Works like a selection sort: turn i takes the untreated item nearest the target in
            // each measure and gives it rank i, or the current rank when it ties.
            for (i in xPre.indices) {

                // closest ratio among the untreated items, ratioIndex is its position
                var x = 0f
                var ratioIndex = 0
                var firstRatio = true
                for (j in 0..xPre.size - 1) {
                    if (xisTreated[j])
                        continue
                    val deltaRatio = Math.abs(supportedMap[j]!!.width.toFloat() / supportedMap[j]!!.height - preferredRatio)
                    if (firstRatio) {
                        x = deltaRatio
                        ratioIndex = j
                        firstRatio = false
                    }
                    // Strict less-than keeps the earliest index on equal distances, so of two
                    // exact 16:9 entries the first is ranked first.
                    if (deltaRatio < x){
                        x = deltaRatio
                        ratioIndex = j
                    }
                }

                // closest frame size among the untreated items, sizeIndex is its position
                var y = 0
                var sizeIndex = 0
                var firstSize = true
                for (j in 0..yPre.size - 1) {
                    if (yisTreated[j])
                        continue
                    val max = Math.abs(supportedMap[j]!!.width * supportedMap[j]!!.height - preferredMax)
                    if (firstSize) {
                        y = max
                        sizeIndex = j
                        firstSize = false
                    }
                    if (max < y) {
                        y = max
                        sizeIndex = j
                    }
                }

                if (i == 0) {
                    xPre[ratioIndex] = i
                    yPre[sizeIndex] = i
                    lastX = x
                    lastY = y
                } else {
                    // ratios within 0.015 of the last rank share that rank
                    if (x > lastX + 0.015) {
                        // The 0.015 tolerance is measured from the item that opened the rank, so
                        // items 0.01 apart each still open a new rank once they pass 0.015 from
                        // that first item.
                        xPre[ratioIndex] = i
                        lastX = x
                        xRank = i
                    } else {
                        xPre[ratioIndex] = xRank
                    }

                    // Sizes share a rank only at exactly equal area distance; in the worked case
                    // 614400 after 0 opens rank 1.
                    if (y > lastY) {
                        yPre[sizeIndex] = i
                        lastY = y
                        yRank = i
                    } else {
                        yPre[sizeIndex] = yRank
                    }
                }

                //mark as treated item
                xisTreated[ratioIndex] = true
                yisTreated[sizeIndex] = true
            }

            var index = 0
            // The lowest ratio rank wins and the size rank only breaks ties; in the worked case
            // items 1 and 2 share ratio rank 0, and item 2 wins on size rank 0 against 2.
            if (priority == PRIORITY_BY_RATIO) {
                var minX = 0
                var minY = 0
                for (i in xPre.indices) {
                    if (i == 0 || xPre[i] < minX || xPre[i] == minX && yPre[i] < minY) {
                        minX = xPre[i]
                        minY = yPre[i]
                        index = i
                    }
                    if (i == xPre.size - 1) {
                        return supportedMap[index]
                    }
                }
            } else if (priority == PRIORITY_BY_SIZE) {
                var minX = 0
                var minY = 0
                for (i in yPre.indices) {
                    // Mirrors the ratio case: lowest size rank first, ratio rank as the
                    // tie-breaker.
                    if (i == 0 || yPre[i] < minY || yPre[i] == minY && xPre[i] < minX) {
                        minY = yPre[i]
                        minX = xPre[i]
                        index = i
                    }
                    if (i == xPre.size - 1) {
                        return supportedMap[index]
                    }
                }

            } else if (priority == PRIORITY_BY_BOTH) {
                var minSum = 0
                var minX = 0
                for (i in xPre.indices) {
                    // Lowest sum of both ranks wins, with the lower ratio rank on equal sums; the
                    // worked sums [3,2,0] select index 2.
                    if (i == 0 || xPre[i] + yPre[i] < minSum || xPre[i] + yPre[i] == minSum && xPre[i] < minX) {
                        minSum = xPre[i] + yPre[i]
                        minX = xPre[i]
                        index = i
                    }
                    if (i == xPre.size - 1) {
                        return supportedMap[index]
                    }
                }
            }

            return supportedMap[index] //unknown priority returns the first item
        }

    }

}
