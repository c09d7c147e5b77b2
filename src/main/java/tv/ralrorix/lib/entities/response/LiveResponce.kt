/*
 * Response body wrapping one optional Live, which stays null unless set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.Live

class LiveResponce : BaseResponse() {

    val live: Live? = null

}
