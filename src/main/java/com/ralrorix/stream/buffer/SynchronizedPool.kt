/*
 * Thread-safe LIFO pool whose methods all lock the instance, capping how many cache misses the
 * allocator may serve at limit.
 */
package com.ralrorix.stream.buffer

/**
 * 同步池实现，保证复用时候的线程安全
 */
class SynchronizedPool<T>(val allocator: Allocator<T>, val limit: Int = Integer.MAX_VALUE) :
        Recycler<T>, Releasable {

    private val cache = ArrayList<T>()
    private var bufferCount = 0

    @Synchronized
    fun allocate(): T? {
        val obj = if (cache.isEmpty()) null else cache.removeAt(cache.size - 1)
        // Only misses are counted. Past limit a miss returns null instead of allocating: with
        // limit 2, the third miss gets null.
        if (obj == null) bufferCount++
        return if (bufferCount > limit) {
            obj
        } else {
            allocator.allocate(this, obj)
        }
    }


    @Synchronized
    override fun recycle(obj: T) {
        cache.add(obj)
    }

    @Synchronized
    override fun release() {
        for (b in cache) {
            allocator.release(b)
        }
    }
}
