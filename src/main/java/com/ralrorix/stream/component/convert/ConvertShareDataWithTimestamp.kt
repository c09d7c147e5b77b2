/*
 * Holds a shareable frame buffer together with the timestamp of its frame.
 */
package com.ralrorix.stream.component.convert

import com.ralrorix.stream.buffer.ShareableByteBuffer

class ConvertShareDataWithTimestamp(val data: ShareableByteBuffer,val timestamp: Long) {
}
