/*
 * Carries optional new-style OTA details in a NewOtaInfo field that any caller may set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.NewOtaInfo

/**
 * 新版ota信息返回bean
 */
class NewOtaResponse : BaseResponse() {
    var data: NewOtaInfo? = null
}
