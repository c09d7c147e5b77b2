package tv.ralrorix.lib.observer

import android.content.Context
import android.view.View

/**
 * 界面控制器类
 * 提供View生命周期回调接口
 */
abstract class UIController<P : BaseLivePresenter<*>> {
    //当前View用到的Presenter
    protected var mPresenter: P? = null
    //当前View的事件观察者
    protected var mDispatcher: EventDispatcher? = null

    protected var context: Context? = null

    /**
     * 设置Presenter
     * @param p 参数
     */
    fun setPresenter(p: P) {
        mPresenter = p
    }

    /**
     * 绑定view
     * @param dispatcher 事件通知者
     * @param v view
     */
    fun bindView(dispatcher: EventDispatcher, v: View) {
        // The context comes from the bound view, so getString returns an empty string before
        // bindView.
        context = v.context
        mDispatcher = dispatcher
        // This controller registers itself as the observer; unbindView removes this same instance.
        dispatcher.addEventObserver(this)
        onViewBind(v)
    }


    /**
     * 解绑View
     */
    fun unbindView() {
        mDispatcher?.removeEventObserver(this)
        // Detaching the presenter also cancels every subscription it added.
        mPresenter?.detachView()
        onViewUnbind()
    }

    /**
     * 当view和controller绑定后执行的动作
     * @param v View view
     */
    open fun onViewBind(v: View) {}

    /**
     * 执行View解绑操作
     */
    open fun onViewUnbind() {

    }

    /**
     * 执行各种回调事件
     * 该函数由事件分发器回调
     */
    open fun initAction() {}

    /**
     * 向外发送事件通知
     * @param eventId 事件名称
     */
    fun sendEvent(eventId: String) {
        mDispatcher?.sendEvent(eventId)
    }

    /**
     * 向外发送事件通知
     * @param eventId 事件名称
     * @param event 事件数据
     */
    fun sendEvent(eventId: String, event: Any?) {
        mDispatcher?.sendEvent(eventId, event)
    }

    /**
     * 获取资源字符串
     * @param rsd 资源id
     */
    fun getString(rsd: Int): String {
        return context?.getString(rsd) ?: ""
    }
}
