/*
 * Reports an online count that defaults to 0 and can be set only inside the class.
 */
package tv.ralrorix.lib.entities.response

class OnlineResponse : BaseResponse() {
    var onlineNum = 0
        private set
}
