/*
 * Bundles a stream with camera and audio parameters, either of which may be null.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.CameraParam
import com.ralrorix.stream.capture.AudioParam

class StreamConfig(val stream: Stream, val cameraParam: CameraParam?, val param: AudioParam?) {
}
