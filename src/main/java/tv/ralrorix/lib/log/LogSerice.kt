package tv.ralrorix.lib.log

interface LogSerice {

    /**
     * isNeed defaults to false here, while LogServiceUtil.log defaults it to true.
     */
    fun log(module: String, tag: String, content: String, isNeed: Boolean = false)

    /**
     * 设置机器id
     *
     * @param deviceId
     */
    fun setDeviceId(deviceId: String)


    /**
     * 设置当前直播id
     *
     * @param liveId
     */
    fun setLiveId(liveId: String)

    /**
     * 设置用户id
     *
     * @param userId
     */
    fun setUserId(userId: String)
}
