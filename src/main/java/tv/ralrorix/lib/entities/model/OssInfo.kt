/*
 * Holds four nullable strings whose property names keep capitalised spelling.
 */
package tv.ralrorix.lib.entities.model

class OssInfo {
    var AccessKeyId: String? = null
    var AccessKeySecret: String? = null
    var Expiration: String? = null
    var SecurityToken: String? = null
}
