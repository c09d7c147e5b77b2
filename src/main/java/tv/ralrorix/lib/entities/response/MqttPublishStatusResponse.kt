/*
 * Wraps a non-null list of Data entries that describe publish status.
 */
package tv.ralrorix.lib.entities.response

data class MqttPublishStatusResponse(
    val data: List<Data>
)
