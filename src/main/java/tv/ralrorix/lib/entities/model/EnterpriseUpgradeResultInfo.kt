package tv.ralrorix.lib.entities.model

/**
 * Status defaults to 0, so an unset result reads as still upgrading.
 */
class EnterpriseUpgradeResultInfo{
    // 升级结果状态码: 0 - 升级中, 1 - 升级失败, 2 - 升级成功
    var status:Int = 0
}
