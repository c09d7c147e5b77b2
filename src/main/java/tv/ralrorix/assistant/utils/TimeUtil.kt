/*
 * Formats a millisecond duration as clock text with an optional day count, and a minute count as
 * Chinese hour-and-minute text.
 */
package tv.ralrorix.assistant.utils

object TimeUtil {

    /**
     * 时间格式化
     *
     * @param time : delta time in millisecond
     * @return : "[d:]hh:mm:ss"
     */

    fun getFormatTime(time: Long): String {
        // 90061000 ms is 90061 s, which is 1 s, 1 min and 25 h, or 1 day and 1 h, giving
        // "1:01:01:01". Each part is padded by prefixing "00" and keeping the last two characters.
        var time = time
        time = time / 1000
        val second = time % 60
        val minute = time % 3600 / 60
        var hour = time / 3600
        val day = hour / 24
        if (day >= 1) {
            hour = hour % 24
        }
        val strSecond = "00" + second
        val strMinute = "00" + minute
        val strHour = "00" + hour
        var tm = ""
        if (day >= 1) {
            tm = "" + day + ":"
        }
        tm += strHour.substring(strHour.length - 2) + ":" + strMinute.substring(strMinute.length - 2) + ":" + strSecond.substring(strSecond.length - 2)
        return tm
    }

    fun getFormatRecordTime(min: Int): String {

        // 125 gives "2小时5分钟" and 45 gives "45分钟"; zero hours drops the hour part.
        val hours = min / 60
        val minutes = min % 60
        val timerStr: String
        if (hours == 0) {
            timerStr = String.format("%d分钟", minutes)
        } else {
            timerStr = String.format("%d小时%d分钟", hours, minutes)
        }
        return timerStr

    }
}
