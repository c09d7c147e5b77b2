/*
 * Stand-in for the UVC camera library's video encoder type (named by CameraViewInterface only).
 */
package com.serenegiant.usb.encoder;

public interface IVideoEncoder {
}
