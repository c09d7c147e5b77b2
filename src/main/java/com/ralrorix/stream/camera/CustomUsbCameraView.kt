/*
 * Adapts an optional SurfaceTexture to CameraViewInterface for CustomUsbCamera. hasSurface() tells
 * whether a texture was given, which CustomUsbCamera uses to decide on raw preview frames; the
 * lifecycle, callback, encoder and capture methods do nothing.
 */
package com.ralrorix.stream.camera

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.Surface

import com.serenegiant.usb.encoder.IVideoEncoder
import com.serenegiant.usb.widget.CameraViewInterface

class CustomUsbCameraView(private val surfaceTexture: SurfaceTexture?): CameraViewInterface{

    private var aspectRatio = 16.0/9

    override fun getAspectRatio(): Double {
        return aspectRatio
    }

    override fun getSurface(): Surface {
       // A new Surface wrapper is created on every call.
       return Surface(surfaceTexture)
    }

    override fun setAspectRatio(aspect: Double) {
        aspectRatio = aspect
    }

    override fun setAspectRatio(width: Int, height: Int) {
        // For example, 1280 and 720 give 1.777..., the same as the 16:9 default.
        setAspectRatio(width.toDouble()/height)
    }

    override fun hasSurface(): Boolean {
        return surfaceTexture != null
    }

    override fun getSurfaceTexture(): SurfaceTexture? {
        return surfaceTexture
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun setCallback(callback: CameraViewInterface.Callback?) {
    }

    override fun setVideoEncoder(encoder: IVideoEncoder?) {
    }

    override fun captureStillImage(width: Int, height: Int): Bitmap? {
        return null
    }
}
