/*
 * Carries a stream id with a type code, where STREAM_ID is the only code defined.
 */
package com.ralrorix.streampublisher.event

class StreamIdEvent(type: Int,streamId:Int) {
    var type: Int
    var streamId: Int

    init {
        this.type = type
        this.streamId=streamId
    }

    companion object {
        val STREAM_ID = 0
    }


}
