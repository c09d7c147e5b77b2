/*
 * Holds device details and log content; every field starts null, so a caller sets only the values
 * it has.
 */
package tv.ralrorix.lib.entities.request

class OssLogDevicesInfoBody {
    var username: String? = null
    var imei: String? = null
    var boxId: String? = null
    var mobile: String? = null
    var softwareVersion: String? = null
    var ts: String? = null
    var deviceType: String? = null
    var hardwareVersion: String? = null
    var content: String? = null
    var packageName: String? = null // log文件的包名
}
