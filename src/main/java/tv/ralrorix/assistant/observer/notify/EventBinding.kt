/*
 * Contract for objects that attach and detach their handlers on an EventDispatcher.
 */
package tv.ralrorix.assistant.observer.notify

interface EventBinding {
    fun unbindEvents(dispatcher: EventDispatcher)
    fun bindEvents(dispatcher: EventDispatcher)
}
