/*
 * Delivers named events, with an optional payload, to every registered observer through
 * RalrorixBus. sendEvent wraps them in a LiveNotifyEvent and posts delivery to the handler, so
 * observers run later, not inside sendEvent.
 */
package tv.ralrorix.assistant.observer.notify

import android.os.Handler

import com.ralrorix.yunxibus.RalrorixBus

import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.event.LiveNotifyEvent

class EventDispatcher {
    /**
     * Handler() binds to the looper of the thread that builds the dispatcher, and delivery runs on
     * that thread.
     */
    private var handler : Handler = Handler()
    private var observers : ArrayList<Any> = ArrayList<Any>()

    /**
     * Duplicates are kept, so an observer added twice is invoked twice per event.
     */
    fun addEventObserver(observer: Any) {
        observers.add(observer)
    }

    fun removeEventObserver(observer: Any) {
        observers.remove(observer)
    }


    fun sendEvent(notify: String, event: Any? = null) {
        notifyObservers(LiveNotifyEvent(notify, event))
    }

    private fun notifyObservers(event: LiveNotifyEvent) {
        handler.post {
            notifyAllObserver(event)
        }
    }

    private fun notifyAllObserver(event: LiveNotifyEvent) {
        for (observer in observers) {
            RalrorixBus.findAndInvokeAllSubscribers(Constants.ralrorixLivePackageName, observer, event.eventId, event.event)

        }
    }


}
