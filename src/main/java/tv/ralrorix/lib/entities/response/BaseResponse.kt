/*
 * Shared status fields for every response type; isError decides success from the business code
 * alone and ignores errorCode and statusCode.
 */
package tv.ralrorix.lib.entities.response

open class BaseResponse {

    var code: Int = 0//业务码 0或者200表示成功
        private set
    var message: String? = null//消息
    var errorCode: Int? = 0//错误码
    var statusCode: Int? = 0//http状态码

    // 0、200 和 100001 不算错误
    val isError: Boolean
        get() {
            // The range 100001..100001 holds only 100001, so code 404 gives true and code 200
            // gives false.
            return if (code == 0 || code == 200 || code in 100001..100001) {
                false
            } else {
                true
            }
        }
}
