/*
 * Plain holder for an enterprise plan's monthly and yearly prices, prepaid balance, per-charge
 * withholding amounts, end dates and current and target plan codes; every field is nullable and
 * starts null.
 */
package tv.ralrorix.lib.entities.model

class EnterpriseInfo {
    /*如果是年包月包状态*/
    /* 当前价格 */
    var targetMonthPrice: String? = null
    var targetYearPrice: String? = null

    /* 保底价格 */
    var balanceMonthPrice: String? = null
    var balanceYearPrice: String? = null

    /* 用户预存金额 */
    var balance: String? = null

    /* 每次消费金额月付 */
    var withholdingMonthPrice: String? = null

    /* 每次消费金额年付 */
    var withholdingYearPrice: String? = null

    /* 月付到期时间 */
    var monthEndedAt: String? = null

    /* 年付到期时间 */
    var yearEndedAt: String? = null

    /* 用户变更情况 */
    var targetProject: Int? = null
    var currentProject: Int? = null
}
