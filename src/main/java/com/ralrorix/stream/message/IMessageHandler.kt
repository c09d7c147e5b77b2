package com.ralrorix.stream.message

import android.os.Handler

/**
 * The router queues messages on moduleHandler only for handlers whose isMessageCouldHandle accepts
 * the event.
 */
interface IMessageHandler {
    abstract val moduleHandler: Handler?
    abstract fun isMessageCouldHandle(event: String): Boolean
}
