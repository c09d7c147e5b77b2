package tv.ralrorix.lib.entities.model

/**
 * Payload of a registration response.
 */
class RegisterInfo
