/*
 * Reference counter starting at 1 where release() calls onLastRef() only when the count drops to
 * exactly 1. One ref() followed by release() triggers it; dropping to 0 or below does not.
 */
package com.ralrorix.stream.ref;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程安全的计数器：
 *          ref() 以原子方式增加;
 *          release() 以原子方式减少,引用数降到1时调用onLastRef()
 */

public abstract class AtomicRefCounted implements Releasable {

    //引用计数器
    private final AtomicInteger _RefCount = new AtomicInteger();

    //默认为1，不设置的话就是1
    public AtomicRefCounted() {
        _RefCount.set(1);
    }
    //重置初始引用次数为1
    public void reset() {
        _RefCount.set(1);
    }
    //添加一个引用
    public final void ref() {
        _RefCount.incrementAndGet();
    }
    //判断还有没有引用数,1的时候为可以release的
    protected boolean unRefed() {
        return _RefCount.get() == 1;
    }

    //释放一个引用
    @Override
    public final void release() {
        // Example: count 2, release() gives 1 and calls the callback; a further release() gives 0
        // with no callback.
        if (_RefCount.decrementAndGet() == 1) {
            onLastRef();
            return;
        }
    }
    //最后一个引用的释放问题
    protected abstract void onLastRef();
}
