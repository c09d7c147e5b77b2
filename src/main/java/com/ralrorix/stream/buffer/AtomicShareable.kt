/*
 * Reference-counted base that holds the recycler each subclass hands itself back to in onLastRef.
 */
package com.ralrorix.stream.buffer

/**
 *
 * 带有回收器的引用计数对象
 */
abstract class AtomicShareable<T>(r: Recycler<T>) : AtomicRefCounted() {
    protected var recycler: Recycler<T>

    init {
        recycler = r
    }

    override abstract fun onLastRef()
}
