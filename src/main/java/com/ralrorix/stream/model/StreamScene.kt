/*
 * View holding a replaceable stream, with type set to stream at construction.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class StreamScene(var stream: Stream) : View() {
    init {
        type = VIEW_TYPE_STREAM
    }
}
