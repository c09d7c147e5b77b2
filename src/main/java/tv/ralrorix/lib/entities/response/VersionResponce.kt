/*
 * Holds an optional Version behind a private setter.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.Version

/**
 * 版本信息响应
 */
class VersionResponce : BaseResponse() {
    var version: Version? = null
        private set
}
