package tv.ralrorix.lib.utils

import java.security.MessageDigest

object MD5Util {
    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { String.format("%02x", it) }
}
