/*
 * Holds one live chat comment: author details, text, update time, official flag and fan title, all
 * nullable strings.
 */
package tv.ralrorix.lib.entities.model

class LiveComment {
    var id: String? = null
    var userId: String? = null
    var username: String? = null
    var avatar: String? = null
    var content: String? = null
    var updatedAt: String? = null

    // 0 为普通用户，1 为官方用户
    var official: String? = null

    // 粉丝头衔
    var fanName:String? = null
}
