/*
 * Tests whether a string is made only of ASCII digits, and extracts its first run of digits.
 */
package tv.ralrorix.lib.utils

import java.util.regex.Pattern

object DigitUtil {
    fun isDigit(strNum: String): Boolean {
        val pattern = Pattern.compile("[0-9]+")
        return pattern.matcher(strNum).matches()
    }

    /**
     * For example, "ab12c34" gives "12"; text with no digit gives an empty string.
     */
    fun getNumbers(content: String): String {
        val pattern = Pattern.compile("\\d+")
        val matcher = pattern.matcher(content)
        if (matcher.find()) {
            return matcher.group(0)
        }
        return ""
    }

}
