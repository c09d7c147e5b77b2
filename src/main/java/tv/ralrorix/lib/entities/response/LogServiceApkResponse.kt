/*
 * A response adding an optional, writable ApkInfo payload to the base status fields.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.ApkInfo

class LogServiceApkResponse: BaseResponse() {
    var data:ApkInfo? = null
}
