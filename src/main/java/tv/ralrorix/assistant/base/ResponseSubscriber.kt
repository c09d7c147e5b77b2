/*
 * An RxJava subscriber base whose onError shows a short toast with the exception message when
 * there is one. Its completion step does nothing.
 */
package tv.ralrorix.assistant.base

import android.text.TextUtils

import com.blankj.utilcode.util.ToastUtils

import rx.Subscriber

abstract class ResponseSubscriber<T : Any> : Subscriber<T>() {
    override fun onError(e: Throwable) {
        if (!TextUtils.isEmpty(e.message)) {
            ToastUtils.showShort(e.message)
        }
    }

    override fun onCompleted() {

    }
}
