/*
 * Carries optional ProfileAbstractInfo data that any caller may set, null by default.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.ProfileAbstractInfo

/**
 * 概况响应
 */
class ProfileAbstractResponse : BaseResponse() {
    var data: ProfileAbstractInfo? = null
}
