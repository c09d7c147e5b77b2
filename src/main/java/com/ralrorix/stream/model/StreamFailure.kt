/*
 * Pairs a stream with an integer error code.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class StreamFailure(val stream: Stream, val error: Int) {

}
