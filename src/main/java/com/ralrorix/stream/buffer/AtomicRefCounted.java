/*
 * Abstract reference counter that also counts pending reads and lets readers block on a condition
 * until a release wakes them. The count starts at 1. ref() adds one. release() subtracts one,
 * wakes every thread waiting in await() while the read count is nonzero, and calls onLastRef()
 * when the new count is 1 or 0. read(), isReading(), lock(), await() and unlock() are protected
 * helpers for subclasses.
 */
package com.ralrorix.stream.buffer;

import android.annotation.SuppressLint;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程安全的计数器：
 *          ref() 以原子方式增加;
 *          release() 以原子方式减少,引用数降到1或0时调用onLastRef()
 */

public abstract class AtomicRefCounted implements Releasable {

    //引用数
    private final AtomicInteger _RefCount = new AtomicInteger();
    //读次数
    private final AtomicInteger readCount = new AtomicInteger();
    //锁
    private final ReentrantLock readLock = new ReentrantLock();
    //通过锁创建的条件
    private final Condition condition = readLock.newCondition();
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
    //读次数加一
    protected final void read() {
        readCount.incrementAndGet();
    }
    //读次数是否正好为1
    protected final boolean isReading() {
        return readCount.get() == 1;
    }
    //加锁
    protected final void lock() {
        readLock.lock();
    }
    //解锁
    protected final void unlock(){
        readLock.unlock();
    }
    //等待条件被唤醒
    protected final void await(){
        // The caller must already hold readLock through lock(), as Condition.await requires; on
        // interrupt the flag is restored and the method returns normally, so callers cannot tell
        // an interrupt from a signal.
        try {
            condition.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }
    //释放一个引用
    @Override
    @SuppressLint("Assert")
    public final void release() {
        int refCount = _RefCount.decrementAndGet();

        //还有读操作时
        if (readCount.get() != 0) {

            //读次数减一
            readCount.decrementAndGet();
            readCount.get();
            //唤醒等待的线程
            lock();
            // signalAll is only legal while holding readLock, hence the surrounding lock() and
            // unlock().
            condition.signalAll();
            unlock();
        }

        //引用数降到1或0时回调
        if(refCount == 1 || refCount == 0)
            onLastRef();
    }
    //最后一个引用的释放问题
    protected abstract void onLastRef();
}
