package com.ralrorix.stream.module

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadManager {
    private var service: ExecutorService? = null
    private val FIXED_THREAD_NUM = 7
    fun work() {
        service = Executors.newFixedThreadPool(FIXED_THREAD_NUM)
    }

    fun getService():ExecutorService{
        // Throws if work() has not been called yet.
        return service!!
    }

    fun release(){
        service?.shutdown()
    }
}
