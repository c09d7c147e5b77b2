/*
 * Immutable pair of nullable type and msg strings, both defaulting to null.
 */
package tv.ralrorix.lib.entities.response

data class MqttMsgResponse(
    val type: String? = null,
    val msg: String? = null,
)
