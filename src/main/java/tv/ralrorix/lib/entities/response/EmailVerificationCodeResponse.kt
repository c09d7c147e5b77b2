/*
 * A response wrapping an optional EmailVerificationCode payload, which callers can read but cannot
 * set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.EmailVerificationCode

class EmailVerificationCodeResponse : BaseResponse() {
    var data: EmailVerificationCode? = null
        private set
}
