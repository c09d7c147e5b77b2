/*
 * Reduces each Rx response or error to one of two callbacks: onSuccess with the response, or
 * onFailure with a code and message. onNext decides on the response's own code, while onError maps
 * HTTP status codes, a failed host lookup and any other throwable to failure codes. onCompleted
 * does nothing.
 */
package tv.ralrorix.assistant.http

import com.ralrorix.stream.utils.L

import java.net.UnknownHostException

import retrofit2.HttpException

import rx.Subscriber

import tv.ralrorix.lib.entities.response.BaseResponse

/**
 * 简化数据访问结果
 */
abstract class RalrorixSubscriber<V : BaseResponse> : Subscriber<V>() {
    override fun onNext(v: V) {
        var code = v.code
        // Both 0 and 200 count as success; any other code goes to onFailure with the response
        // message.
        if (code == 0 || code == 200)
            onSuccess(v)
        else
            onFailure(code, v.message)
    }

    override fun onCompleted() {

    }

    override fun onError(e: Throwable?) {
        // A null throwable is ignored; 502, 404 and 504 get fixed messages, other HTTP codes pass
        // the exception message.
        e?.let {
            e.printStackTrace()
            if (e is HttpException) {
                val code = e.code()
                val msg = e.message
                L.d("http", "code=" + code)
                if(code == 502){
                    onFailure(code,"服务器异常，请稍后再试")
                }else if(code == 504){
                    onFailure(code,"网络不给力")
                }else if(code == 404){
                    onFailure(code,"服务器异常，请稍后再试")
                }
                else
                    onFailure(code, msg)
            } else if (e is UnknownHostException) {//网络连接异常
                // Local codes -5 (unknown host) and -10 (any other throwable) are negative, so
                // they cannot clash with HTTP status codes.
                onFailure(-5, "当前无网络");
            } else {
                onFailure(-10, e.message)
            }
        }

    }

    /**
     * 请求成功
     */
    abstract fun onSuccess(response: V)

    /**
     * 请求失败
     *
     * @param code
     * @param msg
     */
    abstract fun onFailure(code: Int, msg: String?)
}
