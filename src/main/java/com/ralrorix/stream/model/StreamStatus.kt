/*
 * Pairs a stream with a mutable enabled flag.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class StreamStatus(val stream: Stream, var enable: Boolean) {
}
