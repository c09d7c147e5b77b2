/*
 * Same allocate-then-deliver cycle as OnConvertOutputListener, but each buffer carries the frame's
 * timestamp.
 */
package com.ralrorix.stream.component.convert

import com.ralrorix.stream.OutputConfig

interface OnConvertOutputListener2 {
    fun allocOneFrame(timestamp: Long): ConvertShareDataWithTimestamp?
    fun onConverted(data: ConvertShareDataWithTimestamp, type: OutputConfig.OutputType)
}
