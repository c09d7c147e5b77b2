/*
 * Keeps one camera per Stream in a map and routes open, close, flash and focus requests to it.
 * openStream creates an HdmiCamera or PhoneCamera on first use and reuses it on later calls. Every
 * lookup uses the Stream as the key, so Stream's equality decides which calls reach the same
 * camera.
 */
package com.ralrorix.stream.module.capture

import android.graphics.SurfaceTexture
import android.util.Log
import com.ralrorix.stream.ICamera
import com.ralrorix.stream.Stream
import com.ralrorix.stream.component.camera.CameraParam
import com.ralrorix.stream.component.camera.HdmiCamera
import com.ralrorix.stream.component.camera.PhoneCamera
import com.ralrorix.stream.component.camera.RalrorixCamera

/**
 * 流管理
 */
class StreamManager {

    private val streams = HashMap<Stream, RalrorixCamera>()

    /**
     *  打开一路流
     *  param：打开流所使用的参数
     *  surface：预览的载体 Texture可以做滤镜等操作
     */
    fun openStream(stream: Stream, param: CameraParam?, surface: SurfaceTexture?, cb: RalrorixCamera.CameraCallback) {
        // 0：手机流，1：HDMI流
        if (stream.streamFrom == 0 || stream.streamFrom == 1) {
            // Any other streamFrom value falls through with no camera created and no callback set.
            val camera: RalrorixCamera
            if (!streams.containsKey(stream)) {
                camera = if (stream.streamFrom == 1) {
                    HdmiCamera(stream)
                } else {
                    PhoneCamera(stream)
                }
                streams[stream] = camera
            } else {
                Log.d("VIDEO_CAPTURE", "again open stream   :  " + stream)
                camera = streams[stream]!!
            }

            // The callback is replaced on every open, so a reopen swaps in the new listener before
            // open runs.
            camera.setOnCameraCallbackListener(cb)
            camera.open(param, surface)
        }
    }

    /**
     * 关闭一路流
     */
    fun closeStream(stream: Stream) {
        if (stream.streamFrom == 0 || stream.streamFrom == 1) {
            val camera = streams[stream]
            // close leaves the entry in the map, so a later openStream reuses the same camera
            // object.
            if (camera != null) camera.close()
        }
    }

    fun setFlashType(param: CameraParam): Boolean {
        val camera = streams[param.stream] ?: return false
        return camera.setFlashType(param)
    }

    fun setFocus(stream: Stream, x: Float, y: Float, callback: ICamera.OnAutoFocus?): Boolean {
        val camera = streams[stream] ?: return false
        camera.manualFocus(x, y, callback)
        // Returns true whenever a camera exists, whatever the outcome of focusing.
        return true
    }
}
