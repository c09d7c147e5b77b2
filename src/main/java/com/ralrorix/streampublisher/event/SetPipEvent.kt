/*
 * Carries a PIP event: a type code from the companion constants plus the main and sub stream
 * numbers, all of them mutable.
 */
package com.ralrorix.streampublisher.event

class SetPipEvent(type: Int, mainStream: Int, subStream: Int) {
    var type: Int
    var mainStream: Int
    var subStream: Int

    init {
        this.type = type
        this.mainStream = mainStream
        this.subStream = subStream
    }



    companion object {
        val PIP_INIT = 0
        val PIP_CANCEL = 1
        val PIP_SAVE = 2
        val PIP_CLOSE = 3
        val PIP_OPEN = 4
        val PIP_USB_ATTACHED = 8
        val PIP_USB_DETACHED = 9

    }
}
