/*
 * Controller that adds itself as a dispatcher observer in initAction and removes itself in
 * deInitAction. It therefore receives events only between those two calls, whether or not a view
 * is bound.
 */
package tv.ralrorix.assistant.observer

import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.lib.observer.BaseLivePresenter

/**
 * 页面生命周期相关事件控制器
 */
abstract class EventController<P : BaseLivePresenter<*>> (val dispatcher : EventDispatcher) : BaseController<P>(dispatcher){

    override fun initAction() {
        super.initAction()
        dispatcher.addEventObserver(this)
    }

    override fun deInitAction() {
        super.deInitAction()
        mDispatcher.removeEventObserver(this)
    }

}
