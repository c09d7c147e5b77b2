/*
 * Holds one optional bound account per video or social platform, each a separate data class with
 * identical bindId, nickname and platform fields; a slot left null carries no account.
 */
package tv.ralrorix.lib.entities.model

class BindAccountList {
    var youtube: Youtube? = null
    var facebook: Facebook? = null
    var twitter: Twitter? = null
    var twitch: Twitch? = null

    data class Youtube(
        var bindId: Int,
        var nickname: String,
        var platform: Int
    )
    data class Facebook(
        var bindId: Int,
        var nickname: String,
        var platform: Int
    )
    data class Twitter(
        var bindId: Int,
        var nickname: String,
        var platform: Int
    )
    data class Twitch(
        var bindId: Int,
        var nickname: String,
        var platform: Int
    )
}
