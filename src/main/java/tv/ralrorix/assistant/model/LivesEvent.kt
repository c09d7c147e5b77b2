/*
 * Event with an Int type, a payload and an optional failure callback; the constants name delete as
 * 1 and share as 2.
 */
package tv.ralrorix.assistant.model

class LivesEvent(var type: Int, var data: Any, val onFailure: Runnable? = null) {
    companion object {
        const val TYPE_DELETE = 1
        const val TYPE_SHARE = 2
    }
}
