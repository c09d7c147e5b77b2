/*
 * Base presenter that keeps a nullable reference to its view and groups Rx subscriptions, so one
 * detach both clears the view and cancels them together.
 */
package tv.ralrorix.lib.observer

import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * MVP--Base Presenter
 * @param V View 接口类型
 */
abstract class BaseLivePresenter<V : IControllerInterface> {
    var mView: V? = null

    private var compositeSubscription: CompositeSubscription? = null

    open fun attachView(view: V) {
        mView = view
    }

    open fun detachView() {
        mView = null
        // This unsubscribes every subscription added since the previous detach, so their results
        // stop arriving once the view is gone.
        onUnSubscribe()
    }

    /**
     * 取消订阅
     */
    private fun onUnSubscribe() {
        if (null != compositeSubscription) {
            // A fresh composite is created by the next addSubscription call.
            compositeSubscription!!.unsubscribe()
            compositeSubscription = null
        }
    }

    /**
     * 添加订阅Subscription
     */
    fun addSubscription(subscription: Subscription) {
        if (null == compositeSubscription) {
            // Created on demand, so a presenter that never subscribes allocates no composite.
            compositeSubscription = CompositeSubscription()
        }
        compositeSubscription!!.add(subscription)
    }
}
