package tv.ralrorix.lib.entities.model.danmu

/**
 * Every field is nullable and starts as null, so readers must handle any value left unset; size is
 * a boxed Float for the same reason.
 */
class DanmuInfo {
    /// 弹幕ID
    var id: String? = null

    /// 创建时间
    var createdAt: String? = null

    /// 修改时间
    var updatedAt: String? = null

    /// 发送用户ID
    var userId: String? = null

    /// 发送用户头像
    var avatar: String? = null

    /// 发送用户昵称
    var username: String? = null

    /// 弹幕内容
    var content: String? = null

    /// 直播间ID
    var lsId: String? = null

    /// 弹幕状态
    var status: String? = null

    /// 是否官方发布
    var official: String? = null

    /// 用户昵称背景颜色
    var userNameColor: String? = null

    /// 应该指该弹幕大小等
    var size: Float? = null


    /// 指的是用户战队
    var fanName: String? = null
}
