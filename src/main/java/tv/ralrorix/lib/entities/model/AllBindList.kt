/*
 * Holds a user's bound accounts in one list per platform. Each Account carries live, privacy and
 * publish fields, and its LiveInfo holds a publish address and type.
 */
package tv.ralrorix.lib.entities.model

class AllBindList {
    /**
     * Every list starts as null rather than empty, so readers must check for null.
     */
    var custom: List<Account>? = null
    var facebook: List<Account>? = null
    var twitch: List<Account>? = null
    var twitter: List<Account>? = null
    var youtube: List<Account>? = null

    data class Account(
        val bindId: Int,
        val isPub: Int,
        val liveInfo: LiveInfo,
        val liveStatus: Int,
        val nickname: String,
        val platform: Int,
        val privacyStatus: Int,
        val pubId: Int
    )

    data class LiveInfo(
        val publishAddress: String,
        val publishType: Int
    )
}
