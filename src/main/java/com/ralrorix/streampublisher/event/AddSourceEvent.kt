/*
 * Event describing a source to add: a type code from the companion constants plus, depending on
 * the constructor, a signal object, a stream id or a local video path.
 */
package com.ralrorix.streampublisher.event

import tv.ralrorix.lib.entities.model.CurrentLivesInfo

class AddSourceEvent {
    var type = 0
    var signal: Any? = null
    var streamId = 0
    var localVideo: String? = null
    /**
     * Defaults to true and no constructor sets it, so callers change it after construction.
     */
    var isNeedCheck = true

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, signal: Any?, id: Int) {
        this.type = type
        this.signal = signal
        streamId = id
    }

    constructor(type: Int, localVideo: String?) {
        this.type = type
        this.localVideo = localVideo
    }

    constructor(type: Int, localVideo: String?, id: Int) {
        this.type = type
        this.localVideo = localVideo
        streamId = id
    }

    /**
     * Stores a live record as the signal, leaving streamId at 0.
     */
    constructor(type: Int, signal: CurrentLivesInfo.CurrentLive?) {
        this.type = type
        this.signal = signal
    }

    companion object {
        val SOURCE_HDMI1 = 1
        val SOURCE_HDMI2 = 2
        val SOURCE_USB = 3
        val SOURCE_LINE = 11
        val SOURCE_LIVE_VIDEO = 4
        val SOURCE_LIVE_LIBRARY = 5
        val SOURCE_NET_LIVE = 6
        val SOURCE_LOCAL_VIDEO_LIVE = 7
        val SOURCE_PDF_LIVE = 8
        val SOURCE_PDF_DISPLAY = 9
        val SOURCE_NET_VIDEO_LIVE = 10
    }
}
