/*
 * Holds an optional UserInfo from the model package; the full name keeps it apart from the
 * UserInfo class in this package.
 */
package tv.ralrorix.lib.entities.response

class OverSeaLoginResponse : BaseResponse() {
    var data: tv.ralrorix.lib.entities.model.UserInfo? = null
        private set
}
