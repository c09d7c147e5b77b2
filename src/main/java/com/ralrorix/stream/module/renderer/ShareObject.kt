/*
 * Base for values shared between renderer parts. Subclasses supply the value through
 * getObjectInternal, and getObject, objectSync and invalidObject each return it directly. The
 * flags record state: invalidObject and reuseObject toggle couldUse, destoryObject sets destoryed,
 * and onLastRef sets idle.
 */
package com.ralrorix.stream.module.renderer

import com.ralrorix.stream.ref.AtomicRefCounted

abstract class ShareObject<T> : AtomicRefCounted() {

    //是否不存在了
    @Volatile
    private var destoryed = false

    //当前是否闲置,不被暂用
    @Volatile
    private var idle = true

    //是否可以使用
    @Volatile
    private var couldUse = true

    abstract fun getObjectInternal(): T

    fun getObject(): T? {
        return getObjectInternal()
    }

    val objectSync: T? get() {
        return getObject()
    }

    /**
     * 恢复
     */
    open fun reuseObject() {
        couldUse = true
    }

    //标记已销毁
    open fun destoryObject() {
        destoryed = true
    }

    /**
     * 正在处理中,不允许使用
     */
    open fun invalidObject(): T {
        couldUse = false
        return getObjectInternal()
    }

    override fun onLastRef() {
        idle = true
    }

}
