/*
 * Runs a module's message handling on an Android Looper: by default on a dedicated thread whose
 * run() prepares the looper, publishes the handler and loops, or on the main looper when isMain is
 * set. startModule blocks on startLock until that handler exists, runs onModuleStarted on the
 * module's looper and registers the module with the router. stopModule unregisters, runs
 * onModuleStopped on the looper, blocks until it finishes, and when released quits the looper.
 * Each incoming Message carries a ModuleMessage that the handler callback dispatches by event name
 * to bus subscribers or by what code to handleModuleInternalMesssage, replying through its
 * callback.
 */
package com.ralrorix.stream.module

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.ralrorix.stream.buffer.Clone
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.message.IMessageRouter.EventMessage
import com.ralrorix.stream.message.IMessageRouter.InternalMessage
import com.ralrorix.stream.message.IMessageRouter.MessageCallback
import com.ralrorix.stream.message.IMessageRouter.ModuleMessage
import com.ralrorix.stream.message.MessageUtil
import com.ralrorix.stream.utils.L
import com.ralrorix.yunxibus.SubscriberMethod
import com.ralrorix.yunxibus.RalrorixBus

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

abstract class BaseModule(private val router: IMessageRouter, private val name: String? = null, private val isMain: Boolean = false) : IModule, ISourceObserver, Runnable {

    /**
     * Lifecycle: startModule moves IDLE or STOPPED to STARTED and then RUNNING, stopModule moves
     * RUNNING to STOPPING and then STOPPED, or to EXITING when released, and run() resets it to
     * IDLE once the loop ends.
     */
    private var state = ModuleState.IDLE
    private val moduleId: Int

    private val TAG: String = "moduleEvent" + "-" + name

    //如果isMain为true则该module会在mainThread中执行（不会开启新线程）
    var handler: Handler? = null
        protected set
    private var thread: Thread? = null

    private val logFlag = true


    init {
        synchronized(javaClass) {
            // Ids come from one counter shared by all modules, so the first module built gets 0
            // and the next gets 1.
            moduleId = MODULE_ID++
        }
    }

    protected fun getName(): String? {
        return name
    }

    override fun getId(): Int {
        return moduleId
    }

    override fun getModuleState(): ModuleState {
        return state
    }

    protected fun getRouter(): IMessageRouter {
        return router
    }


    protected fun getState(): ModuleState {
        return state
    }

    protected fun setState(state: ModuleState) {
        this.state = state
    }

    protected fun getOutputs(): CopyOnWriteArrayList<ISourceObserver> {
        return outputs
    }

    override fun onSourceAvailable(data: Any) {
    }


    private val outputs = CopyOnWriteArrayList<ISourceObserver>()

    /**
     * Body of the thread created in startModule; Looper.loop() returns only after stopModule(true)
     * quits this looper, and the reset to IDLE then makes the next startModule create a fresh
     * thread.
     */
    override fun run() {

        log("MODULE  start  id:  " + getId() + " ")

        Looper.prepare()

        handler = Handler(Looper.myLooper(), callback)


        // Wakes startModule and getModuleHandler, which wait on startLock until handler is
        // non-null.
        synchronized(startLock) {
            startLock.notifyAll()
        }

        Looper.loop()
        state = ModuleState.IDLE

        log("module  exited   " + name + "    " + Thread.currentThread().name + " ")
    }


    override fun startModule(executor: ExecutorService) {

        // Only IDLE and STOPPED get past this check; any other state means the module is already
        // started or is shutting down.
        if (state == ModuleState.RUNNING || state == ModuleState.STARTED || state == ModuleState.STOPPING || state == ModuleState.EXITING) {
            log("module is started or not need start   " + name + "   " + state + " ")
            return
        }


        if (!isMain) {

            // From STOPPED the existing looper thread is reused, so only IDLE creates a new
            // thread.
            if (state == ModuleState.IDLE) {
                log("module submiting   " + name + "  ")

                thread = Thread(this)

                thread?.start()

                log("module submited    " + name + "  ")

                synchronized(startLock) {
                    // Looping on handler == null covers a notify that happened before this wait
                    // began, as well as spurious wakeups.
                    while (handler == null) {
                        try {
                            startLock.wait()
                        } catch (e: InterruptedException) {
                        }

                    }

                }

                log("module running now    " + name + "  ")
            }
            state = ModuleState.STARTED
            // onModuleStarted runs on the module thread, and the state becomes RUNNING only after
            // it returns; messages arriving in between are still handled because the callback
            // accepts STARTED.
            handler?.post(object : Runnable {
                override fun run() {
                    log("MODULE  onStart....          id:  " + getId() + "   name   " + name + " ")
                    onModuleStarted()
                    log("MODULE  onStart and looping  id:  " + getId() + "   name   " + name + " ")
                    state = ModuleState.RUNNING
                }
            })

        } else {
            // The main-looper handler is created only once; onModuleStarted then runs
            // synchronously on the calling thread.
            if (state == ModuleState.IDLE) {
                val mainLooper = Looper.getMainLooper()
                handler = Handler(mainLooper, callback)
            }

            onModuleStarted()
            state = ModuleState.RUNNING
        }
        router.registgerMessageHandler(moduleId, javaClass, this)
    }


    private val startLock = Object()

    private val stoppingLock = Object()

    /**
     * 停止模块并销毁
     */
    override fun stopModule(released: Boolean) {
        // Unregistering comes first so the router stops routing to this module; a module that was
        // never started has no handler and returns here.
        router.unRegisterMessageHandler(moduleId, javaClass)

        val looper = handler?.looper ?: return

        if (state == ModuleState.RUNNING) {
            state = ModuleState.STOPPING
            log("MODULE  stop module  id:  " + getId() + "   name   " + name + " ")
            val stopTask = object : Runnable {
                override fun run() {

                    log("MODULE  onStop....  id:  " + getId() + "   name   " + name + " ")
                    onModuleStopped()
                    log("MODULE  onStop      id:  " + getId() + "   name   " + name + " ")
                    state = ModuleState.STOPPED
                    synchronized(stoppingLock) {
                        stoppingLock.notifyAll()
                    }
                }
            }
            // When called on the module's own looper, the task runs directly, because posting it
            // and then waiting would block the only thread able to run it.
            if (Looper.myLooper() == looper) {
                stopTask.run()
            } else {
                handler?.post(stopTask)
            }

            // Blocks the caller until stopTask has set STOPPED.
            synchronized(stoppingLock) {
                while (state == ModuleState.STOPPING) {
                    try {
                        stoppingLock.wait()
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }


        // Without released, the looper stays alive and a later startModule resumes it from
        // STOPPED.
        if (!released) {
            return
        }
        // The main looper is never quit.
        if (looper == Looper.getMainLooper()) {
            return
        }
        state = ModuleState.EXITING
        handler?.post(object : Runnable {
            override fun run() {
                log("MODULE  quit safely....  id:  " + getId() + "   name   " + name + " ")
                // quitSafely lets messages that are already due finish, then Looper.loop() in
                // run() returns.
                looper.quitSafely()
                handler = null
                log("MODULE  quit safely  id:  " + getId() + "   name   " + name + " ")
            }
        })
    }

    override fun addOutput(output: ISourceObserver) {
        outputs.add(output)
    }

    override fun removeOutput(output: ISourceObserver) {
        outputs.remove(output)
    }

    override fun isMessageCouldHandle(event: String): Boolean {
        var method: SubscriberMethod? = null
        // True if any subscriber method registered for this class under the package key has the
        // same name as event.
        val subscriberInfo = RalrorixBus.getSubscriberInfo("com.ralrorix.stream", javaClass)
        subscriberInfo?.getSubscriberMethods()?.forEach {
            if (it.method.name == event) {
                method = it
                return@forEach
            }
        }
        return method != null

    }


    private val callback: Handler.Callback = object : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            // obj must be a ModuleMessage, otherwise the cast throws.
            val msgModule = msg?.obj as ModuleMessage

            // In IDLE, STOPPED or EXITING the message is dropped and a sender expecting a reply
            // gets null; returning false passes the message on to Handler.handleMessage.
            if (state != ModuleState.RUNNING && state != ModuleState.STARTED && state != ModuleState.STOPPING) {

                log("MODULE  not running so no reply msg  " + msg?.what + "  id:  "
                        + getId() + "   name   " + name + " ")

                if (msgModule.reply) {
                    msgModule.callback?.onResult(null)
                }

                return false
            }

            // Internal messages leave the result as Unit, so their reply is Unit, distinct from
            // the null sent when the module is not running.
            var result: Any? = Unit
            // A null or empty event means an internal message keyed by what; otherwise it is
            // dispatched by event name.
            if (msgModule.event.isNullOrEmpty()) {
                handleModuleInternalMesssage(InternalMessage(msgModule.what, msgModule.from, msgModule.args))
            } else {
                result = handleModuleMessage(EventMessage(msgModule.event, msgModule.from, msgModule.args))
            }

            if (msgModule.reply) {
                msgModule.callback?.onResult(result)
            }
            return true
        }

    }


    override fun getModuleHandler(): Handler? {
        synchronized(startLock) {
            // Waits only while a worker thread exists, is alive and has not yet published its
            // handler; for main-looper modules thread is null and the handler is returned at once.
            while ((thread?.let {
                        it.isAlive && handler == null
                    } == true)) {
                try {
                    startLock.wait()
                } catch (e: InterruptedException) {
                }

            }
        }
        return handler
    }

    fun handleModuleMessage(msg: EventMessage): Any? {
        // Invokes this module's subscriber methods that match the event with its args; the
        // returned value becomes the reply result.
        return RalrorixBus.findAndInvokeAllSubscribers("com.ralrorix.stream", this, msg.event, msg.args)
    }

    abstract fun handleModuleInternalMesssage(msg: InternalMessage)

    protected open fun onModuleStarted() {

    }

    protected open fun onModuleStopped() {

    }


    // The last output gets the original data, every other output gets a clone
    @Synchronized
    protected open fun notifyOutputs(data: Clone) {
        // With three outputs, the first two receive clones and the third the original; with none,
        // last is -1 and nothing is called.
        outputs.run {
            val last = size - 1
            var i = 0
            forEach {
                if (i == last) {
                    it.onSourceAvailable(data)
                } else {
                    it.onSourceAvailable(data.clone())
                }
                i++
            }
        }
    }


    companion object {
        var MODULE_ID = 0
    }


    /**
     * Internal sends go to this module's own handler keyed by what code, while outside sends go
     * through the router keyed by event name.
     */
    protected fun sendMessageInternal(what: Int, obj: Any? = null) {
        MessageUtil.sendMessageInternal(handler, what, getId(), obj)
    }

    protected fun sendMessageOutside(what: String, obj: Any? = null) {
        MessageUtil.sendMessageOutside(router, what, getId(), obj)
    }

    protected fun sendMessageWithCallbackOutside(what: String, cb: MessageCallback, obj: Any? = null) {
        MessageUtil.sendMessageWithCallbackOutside(router, what, getId(), cb, obj)
    }

    protected fun sendMessageDelayInternal(what: Int, delay: Long, obj: Any? = null) {
        MessageUtil.sendMessageDelayInternal(handler, what, getId(), delay, obj)

    }

    protected fun sendMessageAtTimeInternal(what: Int, time: Long, obj: Any? = null) {
        MessageUtil.sendMessageAtTimeInternal(handler, what, getId(), time, obj)
    }



    /**
     * logFlag is a constant true, so every call logs under the tag built from the module name.
     */
    protected fun log(msg: String) {
        if (logFlag) {
            L.d(TAG, " :  " + msg)
        }
    }

}
