/*
 * A response that adds an optional, writable ApkInfo payload to the shared BaseResponse status
 * fields.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.ApkInfo

class ApkResponse : BaseResponse() {
    var data: ApkInfo? = null
}
