/*
 * Routes requests to registered IMessageHandlers by event name, using two maps that are guarded by
 * one lock. messageHandlers, keyed by class, decides delivery, and moduleHandlers, keyed by module
 * id, finds where callback results go. Each send wraps the request in a ModuleMessage and asks
 * every handler in messageHandlers whether it can handle the event. It then queues a message on
 * each match's moduleHandler, with what, from as arg1, 0 as arg2 and the ModuleMessage as obj.
 * Callback sends post results back on the sender module's moduleHandler, and sync sends deliver to
 * a single handler and block until it answers.
 */
package com.ralrorix.stream.message

import com.ralrorix.stream.L

class MessageLooper : IMessageRouter {
    /**
     * The first registration for a class wins, and later registrations with the same class are
     * ignored.
     */
    private  val messageHandlers: MutableMap<Class<*>, IMessageHandler> = HashMap()
    /**
     * Read only by sendMessageWithCallback, to find the sender's handler for posting results.
     */
    private  val moduleHandlers: MutableMap<Int, IMessageHandler> = HashMap()

    private  val messageLock = Any()
    override  fun registgerMessageHandler(
        moduleId: Int,
        clazz: Class<*>,
        handler: IMessageHandler
    ) {
        // The two keys are checked independently, so a handler can end up in one map but not the
        // other when one key is already taken.
        synchronized(messageLock) {
            if (!messageHandlers.containsKey(clazz)) {
                messageHandlers[clazz] = handler
            }
            if (!moduleHandlers.containsKey(moduleId)) {
                moduleHandlers[moduleId] = handler
            }
        }
    }

    /**
     * Removes both keys whichever handler currently holds them.
     */
    override  fun unRegisterMessageHandler(moduleId: Int, clazz: Class<*>) {
        synchronized(messageLock) {
            messageHandlers.remove(clazz)
            moduleHandlers.remove(moduleId)
        }
    }

    override  fun sendMessage(msg: IMessageRouter.RequestMessage) {
        val message = IMessageRouter.ModuleMessage(msg)
        synchronized(messageLock) {
            val handlers: MutableCollection<IMessageHandler> = messageHandlers.values
            val returnHandlers: MutableList<IMessageHandler> = ArrayList()
            // Matches are collected first and then dispatched, both inside the lock. If nothing
            // matches, nothing is queued, and a handler whose moduleHandler is null is skipped.
            for (handler in handlers) {
                if (handler.isMessageCouldHandle(message.event)) {
                    returnHandlers.add(handler)
                }
            }
            for (handler in returnHandlers) {
                var smg= handler.moduleHandler?.obtainMessage(message.what, message.from, 0, message)
                smg?.sendToTarget()
            }
        }
    }
    /**
     * Works like sendMessage, except that each matching moduleHandler first drops all of its
     * pending messages and callbacks, including unrelated ones, so only this message stays queued
     * there.
     */
    fun sendMessageUnique(msg: IMessageRouter.RequestMessage) {
        val message = IMessageRouter.ModuleMessage(msg)
        synchronized(messageLock) {
            val handlers: MutableCollection<IMessageHandler> = messageHandlers.values
            val returnHandlers: MutableList<IMessageHandler> = ArrayList()
            for (handler in handlers) {
                if (handler.isMessageCouldHandle(message.event)) {
                    returnHandlers.add(handler)
                }
            }
            for (handler in returnHandlers) {
                handler.moduleHandler?.removeCallbacksAndMessages(null)
                handler.moduleHandler?.obtainMessage(message.what, message.from, 0, message)?.sendToTarget()
            }
        }
    }

    override  fun sendMessageWithCallback(
        msg: IMessageRouter.RequestMessage,
        cb: IMessageRouter.MessageCallback
    ) {
        val message = IMessageRouter.ModuleMessage(msg)
        synchronized(messageLock) {
            // The sender is looked up at send time. If its module id is not registered,
            // fromHandler is null and every result is dropped.
            val fromHandler: IMessageHandler? =
                moduleHandlers.get(message.from)
            // onResult is called by the receiver, and this wrapper reposts it on the sender
            // module's moduleHandler, so cb runs there.
            message.callback = object : IMessageRouter.MessageCallback {
                override  fun onResult(result: Any?) {
                    fromHandler?.moduleHandler?.post(Runnable { cb.onResult(result) })
                }
            }
            // All matching handlers receive the same ModuleMessage, so cb can fire once for each
            // handler that answers.
            message.reply = true
            val handlers: MutableCollection<IMessageHandler> = messageHandlers.values
            val returnHandlers: MutableList<IMessageHandler> = ArrayList()
            for (handler in handlers) {
                if (handler.isMessageCouldHandle(message.event)) {
                    returnHandlers.add(handler)
                }
            }
            for (handler in returnHandlers) {
                handler.moduleHandler?.obtainMessage(
                    message.what, message.from,
                    0, message
                )?.sendToTarget()
            }
        }
    }


    override  fun sendMessageDelay(msg: IMessageRouter.RequestMessage, delay: Long) {
        val message = IMessageRouter.ModuleMessage(msg)
        synchronized(messageLock) {
            val handlers: MutableCollection<IMessageHandler> = messageHandlers.values
            val returnHandlers: MutableList<IMessageHandler> = ArrayList()
            for (handler in handlers) {
                if (handler.isMessageCouldHandle(message.event)) {
                    returnHandlers.add(handler)
                }
            }
            for (handler in returnHandlers) {
                val msg =
                    handler.moduleHandler?.obtainMessage(
                        message.what, message.from,
                        0, message
                    )

                // When moduleHandler is null both calls are skipped. Otherwise every match gets
                // the shared ModuleMessage with the same delay.
                handler.moduleHandler?.sendMessageDelayed(msg, delay)
            }
        }
    }

    /**
     * Blocks the calling thread until the chosen handler invokes the callback. If that handler
     * processes messages on the calling thread, the wait never ends.
     */
    override  fun sendMessageSync(msg: IMessageRouter.RequestMessage): Any? {
        val message = IMessageRouter.ModuleMessage(msg)
        message.reply = true
        var replyObj: Any? = null
        message.callback = object : IMessageRouter.MessageCallback {
            override  fun onResult(result: Any?) {
                //变量复制 变量隔离 此时存储当前msg的结果  防止复写 ，
                replyObj = result
                message.markAsProcessed()
            }
        }

        var targetHandler:IMessageHandler ?=null
        synchronized(messageLock) {
            val handlers: MutableCollection<IMessageHandler> = messageHandlers.values
            val returnHandlers: MutableList<IMessageHandler> = ArrayList()
            for (handler in handlers) {
                if (handler.isMessageCouldHandle(message.event)) {
                    returnHandlers.add(handler)
                }
            }
            // Returns null at once when nothing matches, before anything is queued, so no wait
            // takes place.
            if (returnHandlers.isEmpty()) {
                L.d("MESSAGELOOPER", "not found event  " + message.event)
                return null
            }
            // Only the first match in HashMap iteration order is used, and that order is
            // unspecified when several handlers match.
            targetHandler=returnHandlers[0]
        }
        // Sent outside messageLock, so the long wait below does not block registrations or other
        // sends.
        targetHandler?.moduleHandler?.obtainMessage(
            message.what,
            message.from,
            0,
            message
        )?.sendToTarget()
        // The boolean is ignored. The caller gets whatever the callback stored, which is null if
        // the handler answered null.
        message.blockUntilDelivered()
        return replyObj
    }

    override fun removeMessage(eventId: Int) {
    }

    override fun removeMessage(msg: IMessageRouter.RequestMessage) {
    }
}
