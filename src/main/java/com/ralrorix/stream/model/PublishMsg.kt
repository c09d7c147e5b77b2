/*
 * Message whose type marks it as publish state or traffic statistics; subType defaults to
 * connecting and data to null.
 */
package com.ralrorix.stream.model

data class PublishMsg(val type: Int, val subType: Int? = SUBTYPE_CONNECTING,
                      val data: PublishTraffic? = null) {
    companion object {
        const val TYPE_PUBLISH_STATE = 0
        const val TYPE_TRAFFIC_STATISTICS = 1
        const val SUBTYPE_CONNECTING = 0
        const val SUBTYPE_RECONNECT = 1
        const val SUBTYPE_CONNECTED = 2
        const val SUBTYPE_SEND_FAILED = 3
        const val SUBTYPE_SEND_SUCCEDD = 4
        /**
         * Failure reason codes are a separate numbering that also starts at zero, so a bare value
         * does not say which set it belongs to.
         */
        const val FAILED_REASON_CONNECT_TIMEOUT = 0
        const val FAILED_REASON_SEND_TIMEOUT = 1
    }

}
