/*
 * Plain holder for device id, OS version and app version, all nullable until set.
 */
package tv.ralrorix.lib.log

class DeviceInfo {
    /**
     * 获取设备号
     */
    var id: String? = null
    /**
     * os版本
     */
    var osVersion: String? = null
    /**
     * 获取app版本
     */
    var appVersion: String? = null
}
