/*
 * Holds a mutable, serializable width and height. The equals overloads compare against raw values
 * or another MSize, and copy takes another size's values in place.
 */
package com.ralrorix.stream.camera

import java.io.Serializable

class MSize : Serializable {
    var width = 0
    var height = 0

    constructor() {}
    constructor(cx: Int, cy: Int) {
        width = cx
        height = cy
    }

    fun equals(w: Int, h: Int): Boolean {
        return width == w && height == h
    }

    /**
     * A null argument gives false.
     */
    fun equals(s: MSize?): Boolean {
        return s != null && equals(s.width, s.height)
    }

    /**
     * A null source leaves width and height unchanged.
     */
    fun copy(s: MSize?) {
        if (s != null) {
            width = s.width
            height = s.height
        }
    }

    override fun toString(): String {
        return "MSize: width = $width height= $height"
    }
}
