/*
 * Pairs a stream with camera bytes, which may be null.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class CameraData(val stream: Stream, val data: ByteArray?)
