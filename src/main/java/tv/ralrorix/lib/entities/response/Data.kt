/*
 * An immutable publish-status record; only errorMsg may be null, and every other field is an Int.
 */
package tv.ralrorix.lib.entities.response

data class Data(
    val pubId: Int,
    val platform: Int,
    val liveStatus: Int,
    val isPub: Int,
    val errorMsg: String?
)
