package com.ralrorix.stream.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * ICameraManager over android.hardware.Camera.
 */
class AndroidCameraManagerImpl implements ICameraManager {
    private static final String TAG = "AndroidCameraManager";

    @Override
    public CameraProxy cameraOpen(Handler handler, final int cameraId, final CameraOpenErrorCallback cb) {
        try {
            return new AndroidCameraProxyImpl(Camera.open(cameraId));
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed: " + e);
            if (cb != null) {
                final boolean disabled = e.getMessage() != null && e.getMessage().contains("disabled");
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        if (disabled) {
                            cb.onCameraDisabled(cameraId);
                        } else {
                            cb.onDeviceOpenFailure(cameraId);
                        }
                    }
                });
            }
            return null;
        }
    }

    private static void post(Handler handler, Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    private class AndroidCameraProxyImpl implements CameraProxy {
        private final Camera camera;

        AndroidCameraProxyImpl(Camera camera) {
            this.camera = camera;
        }

        @Override
        public void release() {
            camera.release();
        }

        @Override
        public boolean reconnect(Handler handler, final CameraOpenErrorCallback cb) {
            try {
                camera.reconnect();
                return true;
            } catch (IOException e) {
                if (cb != null) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            cb.onReconnectionFailure(AndroidCameraManagerImpl.this);
                        }
                    });
                }
                return false;
            }
        }

        @Override
        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        @Override
        public void setParameters(Camera.Parameters params) {
            camera.setParameters(params);
        }

        @Override
        public void setPreviewTexture(SurfaceTexture surfaceTexture) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void setPreviewDataCallbackWithBuffer(final Handler handler, final CameraPreviewDataCallback cb) {
            if (cb == null) {
                camera.setPreviewCallbackWithBuffer(null);
                return;
            }
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera c) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            cb.onPreviewFrame(data, AndroidCameraProxyImpl.this);
                        }
                    });
                }
            });
        }

        @Override
        public void addCallbackBuffer(byte[] callbackBuffer) {
            camera.addCallbackBuffer(callbackBuffer);
        }

        @Override
        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        @Override
        public void startPreview() {
            camera.startPreview();
        }

        @Override
        public void stopPreview() {
            camera.stopPreview();
        }

        @Override
        public void autoFocus(final Handler handler, final CameraAFCallback cb) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(final boolean focused, Camera c) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            cb.onAutoFocus(focused, AndroidCameraProxyImpl.this);
                        }
                    });
                }
            });
        }

        @Override
        public void cancelAutoFocus() {
            camera.cancelAutoFocus();
        }
    }
}
