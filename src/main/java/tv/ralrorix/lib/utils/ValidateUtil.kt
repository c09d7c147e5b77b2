package tv.ralrorix.lib.utils

import java.util.Random

object ValidateUtil {
    private const val CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /**
     * A random string of letters and digits of the given length.
     */
    fun genRandomNum(length: Int): String {
        val random = Random()
        return (1..length).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
    }
}
