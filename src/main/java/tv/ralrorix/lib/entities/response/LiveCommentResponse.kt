/*
 * A response with a read-only array of comments and a writable total count that is kept as a
 * string.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.LiveComment

class LiveCommentResponse : BaseResponse() {
    var list:Array<LiveComment>? = null
        private set
    var totalCount: String? = null
}
