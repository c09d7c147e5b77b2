/*
 * Pairs a fixed OutputConfig output type with its ShareableByteBuffer.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.OutputConfig
import com.ralrorix.stream.buffer.ShareableByteBuffer

class OutputModel(val type: OutputConfig.OutputType,
                  val buffer: ShareableByteBuffer)
