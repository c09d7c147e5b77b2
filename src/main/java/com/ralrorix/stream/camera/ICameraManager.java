package com.ralrorix.stream.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Opens cameras and hands out a CameraProxy for each; callbacks run on the handler given with them.
 */
public interface ICameraManager {

    /**
     * Returns null when the camera can't be opened; cb then hears why.
     */
    CameraProxy cameraOpen(Handler handler, int cameraId, CameraOpenErrorCallback cb);

    interface CameraOpenErrorCallback {
        void onCameraDisabled(int cameraId);

        void onDeviceOpenFailure(int cameraId);

        void onReconnectionFailure(ICameraManager mgr);
    }

    interface CameraPreviewDataCallback {
        void onPreviewFrame(byte[] data, CameraProxy camera);
    }

    interface CameraAFCallback {
        void onAutoFocus(boolean focused, CameraProxy camera);
    }

    /**
     * One opened android.hardware.Camera.
     */
    interface CameraProxy {
        void release();

        boolean reconnect(Handler handler, CameraOpenErrorCallback cb);

        Camera.Parameters getParameters();

        void setParameters(Camera.Parameters params);

        void setPreviewTexture(SurfaceTexture surfaceTexture);

        void setPreviewDataCallbackWithBuffer(Handler handler, CameraPreviewDataCallback cb);

        void addCallbackBuffer(byte[] callbackBuffer);

        void setDisplayOrientation(int degrees);

        void startPreview();

        void stopPreview();

        void autoFocus(Handler handler, CameraAFCallback cb);

        void cancelAutoFocus();
    }
}
