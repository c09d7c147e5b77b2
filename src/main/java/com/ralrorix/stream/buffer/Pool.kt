/*
 * Unsynchronized LIFO pool: allocate passes the most recently recycled object, or null, to the
 * allocator to reuse or create, and recycle puts objects back.
 */
package com.ralrorix.stream.buffer

/**
 * ArrayList实现的对象池
 */
class Pool<T>(val allocator: Allocator<T>) : Recycler<T>, Releasable {

    private val cache = ArrayList<T>()

    fun allocate(): T {
        var obj = if (cache.isEmpty()) null else cache.removeAt(cache.size - 1)
        return allocator.allocate(this, obj)
    }

    override fun recycle(obj: T) {
        cache.add(obj)
    }

    override fun release() {
        for (b in cache) {
            allocator.release(b)
        }
    }
}
