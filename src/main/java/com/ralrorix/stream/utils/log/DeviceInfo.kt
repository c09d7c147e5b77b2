/*
 * Holds three nullable device descriptors, each unset until a caller assigns it.
 */
package com.ralrorix.stream.utils.log

class DeviceInfo {
    var id: String? = null
    var appVersion: String? = null
    var osVersion: String? = null
}
