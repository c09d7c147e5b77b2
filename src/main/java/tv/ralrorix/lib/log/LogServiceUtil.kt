package tv.ralrorix.lib.log

/**
 * 日志服务util
 * 当前各方法均为空实现
 */
object LogServiceUtil {
    /**
     * @param module 模块名
     * @param tag tag
     * @param content 日志内容
     */
    fun log(module: String, tag: String, content: String, isNeed: Boolean = true) {
    }

    /**
     * 设置机器id
     *
     * @param deviceId
     */
    fun setDeviceId(deviceId: String) {
    }


    /**
     * 设置当前直播id
     *
     * @param liveId
     */
    fun setLiveId(liveId: String) {
    }

    /**
     * 设置用户id
     *
     * @param userId
     */
    fun setUserId(userId: String) {
    }

}
