/*
 * Holds an ArrayList of SharePersonBean and a totalCount that defaults to 0, both set only inside
 * the class.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.SharePersonBean

class ShareCountResponse:BaseResponse() {
    var list: ArrayList<SharePersonBean>? = null
        private set
    var totalCount: Int = 0
        private set
}
