/*
 * The sink gives out a buffer for one frame, and receives it back once that frame is filled, along
 * with its output format.
 */
package com.ralrorix.stream.component.convert

import com.ralrorix.stream.OutputConfig
import com.ralrorix.stream.buffer.ShareableByteBuffer

/**
 * Callback interface for converted frame output.
 */
interface OnConvertOutputListener {
    fun allocOneFrame(): ShareableByteBuffer?
    fun onConverted(data: ShareableByteBuffer, type: OutputConfig.OutputType)
}
