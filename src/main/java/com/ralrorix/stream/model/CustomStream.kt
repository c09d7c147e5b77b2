package com.ralrorix.stream.model

import com.ralrorix.stream.Stream
import com.ralrorix.stream.RalrorixStreamer

/**
 * 自定义流简单view
 */
class CustomStream(val stream: Stream, val listener: RalrorixStreamer.OnCustomViewRenderer)
