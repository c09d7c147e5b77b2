/*
 * Stand-in for the UVC camera library's camera handler: only the preview-frame listener type that
 * the engine implements.
 */
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {
    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] data);
    }
}
