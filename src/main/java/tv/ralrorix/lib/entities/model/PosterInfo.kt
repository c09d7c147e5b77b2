/*
 * Plain holder for a poster entry. Every field is nullable and defaults to null, so a missing
 * value is kept apart from zero or an empty string.
 */
package tv.ralrorix.lib.entities.model

class PosterInfo {
    var advertisers: String? = null
    var clickCount: Int? = null
    var createdAt: Int? = null
    var endTime: Int? = null
    var id: Int? = null
    var imageUrl: String? = null
    var link: String? = null
    var name: String? = null
    var showCount: Int? = null
    var showName: String? = null
    var startTime: Int? = null
    var status: Int? = null
    var type: Int? = null
    var updatedAt: Int? = null
}
