/*
 * Holds an APK's version, description and URI, each starting as an empty string.
 */
package tv.ralrorix.lib.entities.model

class ApkInfo {
    var apkPackageVersion = ""
    var description = ""
    var apkPackageUri = ""
}
