/*
 * Holds an update package's product, version, description, install details and timestamps.
 */
package tv.ralrorix.lib.entities.model

class NewOtaInfo {

    var productType = ""
    var versionNumber = ""
    var desc = ""
    var installPackageType = ""
    var installPackageUrl = ""
    var createdAt = ""
    var updatedAt = ""
}
