/*
 * Carries optional PosterInfo data that any caller may set, null by default.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.PosterInfo

class PosterResponse : BaseResponse() {
    var data: PosterInfo? = null
}
