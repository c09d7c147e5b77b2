/*
 * Result of an email verification code request: registration state and success flag.
 */
package tv.ralrorix.lib.entities.model

class EmailVerificationCode {

    var isRegister = false

    var isSuccess = false
}
