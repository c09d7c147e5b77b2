/*
 * Holds an optional array of VideoMaterial items that outside code can read but not assign.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.VideoMaterial

/**
 * 网络视频响应
 */
class MaterialVideoResponse : BaseResponse() {
    var list: Array<VideoMaterial>? = null
        private set
}
