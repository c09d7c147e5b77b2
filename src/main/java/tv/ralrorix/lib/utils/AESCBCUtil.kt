package tv.ralrorix.lib.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding encryption, Base64 output. The 16-byte key and IV are settings: the system
 * properties "tv.ralrorix.aes.key" and "tv.ralrorix.aes.iv", else the placeholders below, which must
 * be set to the values the share page decrypts with.
 */
object AESCBCUtil {
    var key: String = System.getProperty("tv.ralrorix.aes.key", "KEY_PLACEHOLDER_")
    var iv: String = System.getProperty("tv.ralrorix.aes.iv", "IV_PLACEHOLDER__")

    fun encrypt(content: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.NO_WRAP)
    }
}
