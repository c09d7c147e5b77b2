/*
 * Pairs a stream with a non-null byte array of custom data.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class CustomData(val stream: Stream, val data: ByteArray)
