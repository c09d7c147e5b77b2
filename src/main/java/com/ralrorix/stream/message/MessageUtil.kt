/*
 * Helpers for posting messages. The Internal variants wrap the payload in a ModuleMessage and put
 * it straight onto a given android Handler, bypassing any router, and they do nothing when the
 * handler is null. The Outside variants build an EventMessage from an event name and hand it to an
 * IMessageRouter, which fans it out by event.
 */
package com.ralrorix.stream.message

import android.os.Handler

object MessageUtil {
    //内部消息发送，直接投递到指定handler
    fun sendMessageInternal(handler: Handler?, what: Int, id: Int, obj: Any? = null) {
        // The event is empty, so the given what is kept. obtainMessage(what, obj) leaves arg1 at
        // 0, so id is found only in the ModuleMessage's from.
        val message = IMessageRouter.ModuleMessage(
            IMessageRouter.RequestMessage(
                what, "", id, obj
            )
        )
        val returnMessage = handler?.obtainMessage(what, message)
        returnMessage?.sendToTarget()
    }
    fun sendMessageDelayInternal(
        handler: Handler?,
        what: Int,
        id: Int,
        delay: Long,
        obj: Any? = null
    ) {
        val message = IMessageRouter.ModuleMessage(
            IMessageRouter.InternalMessage(
                what= what, from = id,  obj
            )
        )
        // The delay is in milliseconds from now.
        handler?.sendMessageDelayed(handler.obtainMessage(what, message), delay)
    }
    fun sendMessageAtTimeInternal(
        handler: Handler?,
        what: Int,
        id: Int,
        time: Long,
        obj: Any? = null
    ) {
        val message = IMessageRouter.ModuleMessage(
            IMessageRouter.InternalMessage(
                what, id, obj
            )
        )
        // time is an absolute point on the SystemClock.uptimeMillis base, not the wall clock.
        handler?.sendMessageAtTime(handler.obtainMessage(what, message), time)
    }

    fun sendMessageOutside(
        router: IMessageRouter,what : String,id: Int, obj : Any? = null
    ) {
        // The string goes in as the event name, and what is derived from its hash code.
        router.sendMessage(IMessageRouter.EventMessage(what,id, obj))
    }
    fun sendMessageDelayOutside(
        router: IMessageRouter,what : String,id: Int,delay : Long, obj : Any? = null
    ) {
        router.sendMessageDelay(IMessageRouter.EventMessage(what,id, obj), delay)
    }

    fun sendMessageWithCallbackOutside(
        router: IMessageRouter,what : String,id: Int,
        cb: IMessageRouter.MessageCallback,
        obj : Any?= null
    ) {
        // cb runs on the moduleHandler registered under id; if no module is registered with that
        // id, cb never runs.
        router.sendMessageWithCallback(IMessageRouter.EventMessage(what,id, obj), cb)
    }
}
