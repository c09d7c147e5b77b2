/*
 * Pairs a type code with an Int stream id; STREAM_ID is the only type code defined.
 */
package tv.ralrorix.lib.event

class StreamIdEvent(var type: Int, var streamId: Int) {
    companion object {
        val STREAM_ID = 0
    }
}
