/*
 * Holds an integer type for a live configuration event; the companion defines codes 1, 2 and 3 for
 * 540p, 720p and 1080p.
 */
package com.ralrorix.streampublisher.event

/**
 *  直播配置参数
 */
class LiveSettingEvent(type: Int) {

    var type: Int =0

    init {
        this.type = type
    }

    companion object {
        var LIVE_CONFIG_540P = 1
            /**
             * The setters are private, so other code can read these codes but cannot reassign
             * them.
             */
            private set
        var LIVE_CONFIG_720P = 2
            private set
        var LIVE_CONFIG_1080P = 3
            private set
    }
}
