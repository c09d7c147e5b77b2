/*
 * Carries optional OssInfo credentials, which stay null until something assigns them.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.OssInfo

class OssResponse : BaseResponse() {
    var credentials: OssInfo? = null
}
