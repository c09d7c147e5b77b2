/*
 * Event wrapping a mutable integer type; the companion defines codes 0 to 2 for it.
 */
package com.ralrorix.streampublisher.event

class LayerEvent {
    var type = 0

    constructor(type: Int) {
        this.type = type
    }

    companion object {
        val LAYER_ADD = 0
        val LAYER_DELETE = 1
        val LAYER_RESORE = 2
    }
}
