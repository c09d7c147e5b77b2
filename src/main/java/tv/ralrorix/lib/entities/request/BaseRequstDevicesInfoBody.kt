/*
 * Carries device details for a request: four values must be given at construction, and every other
 * field stays null until a caller sets it.
 */
package tv.ralrorix.lib.entities.request

class BaseRequstDevicesInfoBody(
    var deviceType: String,
    var type: String,
    var activityId: String,
    var app: String
) {
    var username: String? = null
    var imei: String? = null
    var mobile: String? = null
    var softwareVersion: String? = null
    var ts: String? = null
    var hardwareersion: String? = null
    var androidVersion: String? = null
    var boxId: String? = null
}
