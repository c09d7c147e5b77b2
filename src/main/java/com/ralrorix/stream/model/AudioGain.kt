/*
 * Pairs a stream with a float gain value.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class AudioGain(val stream: Stream, val gain:Float)
