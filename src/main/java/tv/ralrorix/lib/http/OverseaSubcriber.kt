/*
 * Routes each API response by its code: a success code goes to the subclass's onSuccess, and any
 * other code is treated as an error, so both onFailure overloads fire.
 */
package tv.ralrorix.lib.http

import com.blankj.utilcode.util.ToastUtils
import rx.Subscriber
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.log.ErrorLog

abstract class OverseaSubcriber<T : BaseResponse> : Subscriber<T>() {
    open fun onFailure(response: String?) {}
    open fun onFailure(e: Throwable?) {}
    override fun onNext(t: T) {
        when (t.code) {
            ApiBase.RESPONSE_SUCCESS -> onSuccess(t)
            else -> {
                // A non-success code reaches onError as a Throwable whose message is the numeric
                // code, so the toast and log show that code; onFailure(Throwable) then runs,
                // followed by onFailure with the response message.
                onError(Throwable(t.code.toString()))
                onFailure(t.message)
            }
        }
    }
    abstract fun onSuccess(t: T)
    override fun onCompleted() {}
    override fun onError(e: Throwable?) {
        val msg: String = e.toString()
        ToastUtils.showShort("Error: " + (e?.message ?: msg))
        ErrorLog.writeLog("[Api error : ]  $e")
        onFailure(e)
    }
}
