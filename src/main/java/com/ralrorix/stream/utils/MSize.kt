/*
 * A mutable, serializable width and height pair: the equals overloads compare values, copy
 * overwrites both fields from another size, and a null argument yields false or leaves the size
 * unchanged.
 */
package com.ralrorix.stream.utils

import java.io.Serializable

class MSize : Serializable {
    var width = 0
    var height = 0

    constructor() {}
    constructor(cx: Int, cy: Int) {
        width = cx
        height = cy
    }

    fun equals(w:Int, h:Int):Boolean{
        return this.width == w && this.height == h
    }

    fun equals(s: MSize?): Boolean {
        return if (s != null) {
            equals(s.width, s.height)
        } else false
    }

    fun copy(s: MSize?) {
        if (s != null) {
            this.width = s.width
            this.height = s.height
        }
    }

    override fun toString(): String {
        return "MSize: width = $width height= $height"
    }
}
