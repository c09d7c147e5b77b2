/*
 * Creates or reuses pooled objects, and frees them when their pool is released.
 */
package com.ralrorix.stream.buffer

/**
 * buffer分配器，通过Recycler回收资源
 */
interface Allocator<T> {
    fun allocate(recycler: Recycler<T>, reused: T?): T

    fun release(obj: T)
}
