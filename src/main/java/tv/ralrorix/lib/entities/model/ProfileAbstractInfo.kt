package tv.ralrorix.lib.entities.model

/**
 * Every field is nullable, so callers must handle a missing edition or buyPackage.
 */
class ProfileAbstractInfo {
    var edition: Int? = null //0: 功能不受限制；1: 免费版用户；2：版本过期
    var buyPackage: Boolean? = null //true: 是，false:否
    var endedAt: Long? = null
    var versionUrl: String? = null//跳转到购买版本说明地址
}
