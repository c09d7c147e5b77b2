/*
 * Pairs a processing stream with its output stream.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class GreenProcessSetting(val processStream: Stream,val outputStream: Stream)
