/*
 * Declares the contract for routing messages between modules, along with the message types they
 * travel in. Callers build a RequestMessage: an InternalMessage is keyed by a numeric what and has
 * an empty event, while an EventMessage is keyed by an event name. A router wraps the request in a
 * ModuleMessage before queueing it. The ModuleMessage carries the reply flag and the callback that
 * the receiving side uses to answer. For synchronous sends, the sender waits in
 * blockUntilDelivered until the answering side calls markAsProcessed.
 */
package com.ralrorix.stream.message

interface IMessageRouter {
    fun registgerMessageHandler(
        moduleId: Int,
        clazz: Class<*>,
        handler: IMessageHandler
    )

    fun unRegisterMessageHandler(moduleId: Int, clazz: Class<*>)
    fun sendMessage(msg: RequestMessage)
    fun sendMessageWithCallback(msg: RequestMessage, cb: MessageCallback)
    fun sendMessageDelay(msg: RequestMessage, delay: Long)
    fun sendMessageSync(msg: RequestMessage): Any?
    fun removeMessage(eventId: Int)
    fun removeMessage(msg: RequestMessage)
    interface MessageCallback {
        fun onResult(result: Any?)
    }

    /**
     * The what value is optional here; when it is null, ModuleMessage derives it from the event
     * string.
     */
    open class RequestMessage(
        val what: Int? = null,
        val event: String,
        val from: Int,
        var args: Any? = null
    ) {

    }

    /**
     * Copies event, from and args when constructed, so a later change to the request's var args
     * does not reach the queued message.
     */
    class ModuleMessage(message: RequestMessage) {
        val event: String
        val from: Int
        var reply = false
        val args: Any?
        private var isDelivered = false
        var callback: MessageCallback? = null
        val what: Int
        private val lock = Object()
        private var isProcessed = false

        /**
         * Waits on lock until isProcessed is set, looping to absorb spurious wakeups. Exceptions
         * from wait, such as interruption, are printed and the wait goes on, so this returns only
         * after markAsProcessed has run.
         */
        fun blockUntilDelivered(): Boolean {
            synchronized(lock) {
                while (!isProcessed) {
                    try {
                        lock.wait()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return isDelivered
        }

        /**
         * Sets the flag under the same lock that blockUntilDelivered uses and wakes all waiters. A
         * call made before the wait starts is not lost, because the waiter checks the flag before
         * it sleeps.
         */
        fun markAsProcessed() {
            isDelivered = isDelivered or isDelivered
            synchronized(lock) {
                isProcessed = true
                lock.notifyAll()
            }
        }

        companion object {
            var MESSAGE_ID = 1000
        }

        init {
            event = message.event
            from = message.from
            args = message.args
            // For example, EventMessage("play", ...) has a null what, so what becomes
            // "play".hashCode(), while InternalMessage(5, ...) keeps 5 even though its event is
            // "".
            what = if (message.what == null) event.hashCode() else message.what
        }
    }

    class InternalMessage(what: Int, from: Int, args: Any? = null) :
        RequestMessage(what = what, event = "", from = from, args = args)

    class EventMessage(event: String, from: Int, args: Any? = null) :
        RequestMessage(what = null, event = event, from = from, args = args)

}
