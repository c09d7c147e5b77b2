package tv.ralrorix.lib.observer

/**
 * 事件转发者
 * 界面层通过该类发出消息通知
 */
interface EventDispatcher {
    /**
     * 添加观察者
     * @param observer
     */
    fun addEventObserver(observer: Any)

    /**
     * 删除观察者
     */
    fun removeEventObserver(observer: Any)

    /**
     * 发送通知
     * @param notify 通知事件的名字
     * @param event 参数
     */
    fun sendEvent(notify: String, event: Any? = null)
}
