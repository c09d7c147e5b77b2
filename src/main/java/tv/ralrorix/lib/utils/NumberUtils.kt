package tv.ralrorix.lib.utils

object NumberUtils {
    /**
     * part of total in percent, 0 when total is not positive.
     */
    fun getPercent(part: Int, total: Int): Double = if (total <= 0) 0.0 else part * 100.0 / total
}
