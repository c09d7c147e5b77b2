/*
 * A response wrapping an optional EmailValidate payload, which callers can read but cannot set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.EmailValidate

class EmailValidateResponse : BaseResponse() {
    var data: EmailValidate? = null
        private set
}
