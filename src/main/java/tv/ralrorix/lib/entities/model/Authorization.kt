/*
 * Tests the logged and verified bits of a status mask.
 */
package tv.ralrorix.lib.entities.model

class Authorization(private val status: Int) {
    fun isLogged(): Boolean = status and LOGGED > 0
    /**
     * Status 0b10 alone gives false, because verified also requires the logged bit.
     */
    fun isVerified(): Boolean = isLogged() && status and VERIFIED > 0

    companion object {
        val UNAUTHORIZED = 0b0
        val LOGGED = 0b1
        val VERIFIED = 0b10
    }
}
