/*
 * Holds an update package's version, description and package URI as strings.
 */
package tv.ralrorix.lib.entities.model

class OtaInfo {
    var otaPackageVersion = ""
    var description = ""
    var otaPackageUri = ""
}
