/*
 * Nullable holder for a charge id and an upgrade URL.
 */
package tv.ralrorix.lib.entities.model

class EnterpriseTrade {
    var chargeId:String? = null

    //微信支付
    var upgradeUrl:String? = null
}
