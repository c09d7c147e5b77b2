/*
 * Controller that registers with the dispatcher when a view is bound and unregisters on unbind. It
 * takes its context from the bound view.
 */
package tv.ralrorix.assistant.observer

import android.view.View

import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.lib.observer.BaseLivePresenter

/**
 * UI 直播间范围的控制器
 */
abstract class UIController<P : BaseLivePresenter<*>>(dispatcher: EventDispatcher)
    : BaseController<P>(dispatcher){

    override fun bindView(v: View) {
        super.bindView(v)
        // Context is set after super.bindView, so on a first bind onViewBind runs while getString
        // still returns an empty string.
        context = v.context
        mDispatcher.addEventObserver(this)
    }

    override fun unbindView() {
        super.unbindView()
        mDispatcher.removeEventObserver(this)
    }
}
