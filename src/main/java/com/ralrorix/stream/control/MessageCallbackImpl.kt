/*
 * Provides a MessageCallback whose onResult accepts any result and discards it.
 */
package com.ralrorix.stream.control

import com.ralrorix.stream.message.IMessageRouter

internal class MessageCallbackImpl : IMessageRouter.MessageCallback {
    override fun onResult(result: Any?) {
    }
}
