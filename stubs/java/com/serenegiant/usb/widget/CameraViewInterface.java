/*
 * Stand-in for the UVC camera library's preview view type, implemented by the engine's
 * CustomUsbCameraView.
 */
package com.serenegiant.usb.widget;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.serenegiant.usb.encoder.IVideoEncoder;

public interface CameraViewInterface {
    /**
     * Empty in this stub, unlike the library's Callback, which declares surface created, changed
     * and destroyed methods.
     */
    interface Callback {
    }

    double getAspectRatio();

    void setAspectRatio(double aspectRatio);

    void setAspectRatio(int width, int height);

    void onPause();

    void onResume();

    void setCallback(Callback callback);

    SurfaceTexture getSurfaceTexture();

    Surface getSurface();

    boolean hasSurface();

    void setVideoEncoder(IVideoEncoder encoder);

    Bitmap captureStillImage(int width, int height);
}
