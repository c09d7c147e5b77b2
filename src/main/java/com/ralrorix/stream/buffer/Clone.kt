/*
 * Declares a clone method returning Any; each implementer decides what that is.
 */
package com.ralrorix.stream.buffer

interface Clone {
    fun clone(): Any
}
