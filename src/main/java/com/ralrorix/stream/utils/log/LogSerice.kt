/*
 * Logging contract: callers set device, user and live identifiers, then send module- and
 * tag-labelled entries.
 */
package com.ralrorix.stream.utils.log

interface LogSerice {

    fun setDeviceId(deviceId: String)

    fun setUserId(userId: String)

    fun setLiveId(liveId: String)

    fun log(
        module: String,
        tag: String,
        content: String,
        isNeed: Boolean = false
    )
}
