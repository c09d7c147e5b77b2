/*
 * Takes objects back from holders that are done, for later reuse.
 */
package com.ralrorix.stream.buffer

interface Recycler<T> {
    fun recycle(obj: T)
}
