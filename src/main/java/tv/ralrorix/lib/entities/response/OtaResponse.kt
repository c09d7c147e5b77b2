/*
 * Carries optional OtaInfo data that any caller may set, null by default.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.OtaInfo

/**
 * ota信息返回bean
 */
class OtaResponse : BaseResponse() {
    var data: OtaInfo? = null
}
