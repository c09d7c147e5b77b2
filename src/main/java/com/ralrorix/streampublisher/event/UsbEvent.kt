/*
 * Carries a USB attach or detach code, 1 or 2, as a mutable field.
 */
package com.ralrorix.streampublisher.event

class UsbEvent(type: Int) {
    var type: Int

    init {
        this.type = type
    }

    companion object {
        val ACTION_USB_DEVICE_ATTACHED = 1
        val ACTION_USB_DEVICE_DETACHED = 2
    }
}
