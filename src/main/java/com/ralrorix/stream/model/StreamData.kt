/*
 * Pairs a stream with a byte array of its data.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class StreamData(val stream: Stream, val data: ByteArray) {
}
