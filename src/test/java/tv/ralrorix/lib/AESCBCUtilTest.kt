package tv.ralrorix.lib

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.ralrorix.lib.utils.AESCBCUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = LibApplication::class)
class AESCBCUtilTest {
    /** The share link's id: AES-128/CBC/PKCS5 under the set key and IV, in Base64 (vector from openssl enc). */
    @Test fun encryptsWithTheSetKeyAndIv() {
        AESCBCUtil.key = "0123456789abcdef"
        AESCBCUtil.iv = "fedcba9876543210"
        assertEquals("Ty7UjEaL+BcZMV8Eb7FrNQ==", AESCBCUtil.encrypt("7"))
    }
}
