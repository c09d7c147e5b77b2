/*
 * Page-scoped controller base holding the event dispatcher, an optional context and an optional
 * presenter. Each open lifecycle method calls its matching hook, and every hook is empty by
 * default. Subclasses can extend either the lifecycle method or the hook. sendEvent forwards to
 * the shared dispatcher.
 */
package tv.ralrorix.assistant.observer

import android.content.Context
import android.view.View

import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.lib.observer.BaseLivePresenter

/**
 * 基础的控制器，页面范围
 */
abstract class BaseController<P : BaseLivePresenter<*>>(val mDispatcher: EventDispatcher) {
    protected var context : Context? = null
    protected var mPresenter : P? = null

    /**
     * 初始化逻辑，该控制器激活
     */
    open fun initAction(){
        onInitAction()
    }

    /**
     * 去初始化逻辑，该控制器失活
     */
    open fun deInitAction(){
        onDeInitAction()
    }

    /**
     * 绑定视图
     */
    open fun bindView(v : View) {
        onViewBind(v)
    }

    /**
     * 解除视图绑定
     */
    open fun unbindView(){
        onViewUnbind()
        // The hook runs first, so subclasses still have the presenter attached inside
        // onViewUnbind.
        mPresenter?.detachView()
    }

    open fun onViewBind(v : View){

    }

    open fun onViewUnbind(){

    }

    open fun onInitAction(){

    }

    open fun onDeInitAction(){

    }

    fun sendEvent(eventId: String) {
       mDispatcher.sendEvent(eventId)
    }

    fun sendEvent(eventId: String, event: Any?) {
        mDispatcher.sendEvent(eventId,event)
    }

    fun setPresenter(p : P){
        mPresenter = p
    }

    fun getString(rsd : Int) : String{
        // Returns an empty string while context is null, which holds until a subclass assigns it.
        return context?.getString(rsd) ?: ""
    }

    fun log(tag: String, event : String){
    }
}
