/*
 * Pip event carrying a type code plus at most one payload chosen by the constructor: a flag, a
 * camera id or a Pip object. Fields the constructor does not set keep false, 0 or null.
 */
package com.ralrorix.streampublisher.event

import tv.ralrorix.lib.entities.model.Pip

class PipEvent {
    var type = 0
    var flag = false
    var pip: Pip? = null
    var cameraId = 0

    constructor(type: Int, flag: Boolean) {
        this.type = type
        this.flag = flag
    }

    /**
     * Overload resolution goes by argument type, so an Int second argument sets cameraId and
     * leaves flag false.
     */
    constructor(type: Int, cameraId: Int) {
        this.type = type
        this.cameraId = cameraId
    }

    constructor(type: Int, pip: Pip) {
        this.type = type
        this.pip = pip
    }

    constructor(type: Int) {
        this.type = type
    }

    companion object {
        val PIP_CANCEL = 1
        val PIP_SAVE = 2
        val PIP_TYPE = 3
        val PIP_OPEN = 4
        val PIP_TYPE_TIPS = 6
        val PIP_CONFIG = 7
        val PIP_USB_ATTACHED = 8
        val PIP_USB_DETACHED = 9
    }
}
