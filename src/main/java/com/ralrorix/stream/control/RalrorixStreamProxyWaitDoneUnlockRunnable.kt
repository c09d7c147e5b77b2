/*
 * When run, wakes all threads blocked in wait() on the shared lock object; those waiters must
 * synchronize on that same object.
 */
package com.ralrorix.stream.control

internal class RalrorixStreamProxyWaitDoneUnlockRunnable(private val waitDoneLock: Any) : Runnable {

    override fun run() {
        // notifyAll requires holding the monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized(waitDoneLock) {
            waitDoneLock.apply {
                (this as java.lang.Object).notifyAll()
            }
        }
    }
}
