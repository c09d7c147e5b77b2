package tv.ralrorix.lib.entities.response

/**
 * Exposes living as a read-only val that is true from construction.
 */
class StatusResponse : BaseResponse() {
    val living = true
}
