/*
 * Owns a fixed pool of seven threads created by work(); service throws until work() has run, and
 * release() shuts the pool down.
 */
package com.ralrorix.stream.module

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadManager {
    private var executorService: ExecutorService? = null
    private val FIXED_THREAD_NUM = 7
    fun work() {
        executorService = Executors.newFixedThreadPool(FIXED_THREAD_NUM)
    }

    val service: ExecutorService get(){
        return executorService!!
    }

    fun release(){
        executorService?.shutdown()
    }
}
