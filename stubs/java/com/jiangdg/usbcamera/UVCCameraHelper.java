/*
 * Stand-in for the UVC camera library's helper (a USB video device, not available here): it finds
 * no device, so no attach or connect callback ever comes and the device count stays 0.
 */
package com.jiangdg.usbcamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

public class UVCCameraHelper {
    private static UVCCameraHelper instance;

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCCameraHelper();
        }
        return instance;
    }

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    public void initUSBMonitor(Context context, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
    }

    public void registerUSB() {
    }

    public void unregisterUSB() {
    }

    public int getUsbDeviceCount() {
        return 0;
    }

    public void requestPermission(int index) {
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
    }

    public void closeCamera() {
    }

    public void release() {
    }
}
