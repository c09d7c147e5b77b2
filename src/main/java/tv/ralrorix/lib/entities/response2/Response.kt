/*
 * Generic envelope whose isError is true for every code except 1, including the default 0.
 */
package tv.ralrorix.lib.entities.response2

open class Response<T> {
    var code: Int = 0
        private set
    var message: String? = null
        private set
    var data: T? = null

    val isError: Boolean
        get() = code != 1
}
