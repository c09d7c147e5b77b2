/*
 * Drives a UVC USB camera through the shared UVCCameraHelper and reports events to the stream's
 * callback listener. open() builds a CustomUsbCameraView and registers the USB monitor with the
 * connection listener. When the view has no surface, it also receives raw preview frames as byte
 * arrays. With useUsbRender set, the caller's SurfaceTexture is kept from the helper and fed by
 * UsbRenderThread, which posts one cleared canvas per preview frame. The isRequest flag is set on
 * attach and cleared on detach or disconnect, so permission is asked once per attach; close()
 * undoes open().
 */
package com.ralrorix.stream.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.hardware.usb.UsbDevice
import android.util.Log
import android.view.Surface

import com.jiangdg.usbcamera.UVCCameraHelper
import com.serenegiant.usb.common.AbstractUVCCameraHandler
import com.serenegiant.usb.widget.CameraViewInterface
import com.ralrorix.stream.Stream

import java.util.concurrent.ArrayBlockingQueue

class CustomUsbCamera(stream:Stream): RalrorixCamera(stream) {
    private val TAG = "USBCAMERA"
    private val mCameraHelper: UVCCameraHelper = UVCCameraHelper.getInstance()
    private var camView: CameraViewInterface? = null
    private var isRequest = false
    private var isPreview = false

    private var renderThread: UsbRenderThread? = null
    private val listener : UVCCameraHelper.OnMyDevConnectListener = object:
        UVCCameraHelper.OnMyDevConnectListener{
        override fun onAttachDev(device: UsbDevice?) {
            Log.d(TAG, " usb camera  onAttachDev  "+mCameraHelper.usbDeviceCount+" ")
            //to open camera.check again
            if (mCameraHelper != null && mCameraHelper.usbDeviceCount != 0) {
                if (!isRequest) {
                    isRequest = true
                    // Permission is requested for device index 0 only, and isRequest keeps
                    // repeated attach events from asking again.
                    mCameraHelper.requestPermission(0)
                    Log.d(TAG, " requestPermission")
                }
            } else {
                Log.d(TAG, " check no usb camera")
                // -4 is reported when the helper sees no USB device; onConnectDev reports -3 for a
                // failed connection.
                cameraCallbackListener?.onDeviceOpenFailure(stream, -4)

            }
        }

        override fun onDettachDev(device: UsbDevice?) {
            Log.d(TAG, " usb camera  onDettachDev  "+device+" ")
            if (isRequest) {
                //close camera
                isRequest = false
                mCameraHelper?.closeCamera()
            }
        }

        override fun onConnectDev(device: UsbDevice?, isConnected: Boolean) {
            if (!isConnected) {
                cameraCallbackListener?.onDeviceOpenFailure(stream, -3)
                isPreview = false
              }else {
                Log.d(TAG, " usb camera  on connect ")

                isPreview = true
            }

        }

        override fun onDisConnectDev(device: UsbDevice?) {
            cameraCallbackListener?.onCameraDisabled(stream)
            isRequest = false

            Log.d(TAG, " usb camera  onDisConnectDev  "+device+" ")
        }
    }

    override fun open(param: CameraParam?, surface: SurfaceTexture?) {
        var texture: SurfaceTexture? = surface
        // param and param.context must be non-null or the !! throws. With useUsbRender the view
        // gets no texture, so hasSurface() is false and the frame listener in open(context) is
        // installed.
        if (param!!.useUsbRender)  texture = null
        camView = CustomUsbCameraView(texture)
        open(param.context!!)
        if(renderThread == null && surface != null && param.useUsbRender) {
            // Only a 1x1 transparent clear is ever drawn into this texture, so its buffer is kept
            // to one pixel.
            surface.setDefaultBufferSize(1,1)
            renderThread = UsbRenderThread(surface)
            renderThread?.start()
        }
    }

    private fun open(context:Context) {

        mCameraHelper.initUSBMonitor(context, camView, listener)
        mCameraHelper.registerUSB()
        if(camView != null && !camView!!.hasSurface()){
            mCameraHelper.setOnPreviewFrameListener(object : AbstractUVCCameraHandler.OnPreViewResultListener{

                override fun onPreviewResult(bs: ByteArray) {
                    onPreviewFrame(stream, bs)
                    renderThread?.requestRender()
                }
            })
        }
        // The size is reported as a fixed 1280x720 right after registration, before any device has
        // connected.
        onPreviewSizeChange(stream, 1280, 720)
    }

    override fun close() {
        Log.d(TAG, " usb camera  close ")
        camView = null
        // The render thread is stopped last; stopRender() blocks until the thread has released its
        // Surface.
        mCameraHelper.unregisterUSB()
        mCameraHelper.release()
        renderThread?.stopRender()
        renderThread = null
    }

    private inner class UsbRenderThread(s: SurfaceTexture) : Thread() {
        private val requestQueue = ArrayBlockingQueue<ByteArray>(10)
        private val surface = Surface(s)
        /**
         * running is volatile because stopRender() writes it from a different thread than the one
         * looping in run().
         */
        @Volatile private var running = true

        fun requestRender() {
            // A request is dropped once 10 are pending, so the preview callback never waits on
            // rendering.
            requestQueue.offer(byteArrayOf(0))
        }

        fun stopRender() {
            running = false
            // interrupt() wakes a take() blocked on an empty queue; the loop then sees running as
            // false and exits.
            interrupt()
            join()
        }

        private fun render() {
            // Each request clears the whole canvas to transparent and posts it, queuing one new
            // frame on the SurfaceTexture.
            val canvas = surface.lockCanvas(null)
            canvas.drawARGB(0,0,0,0)
            surface.unlockCanvasAndPost(canvas)

        }

        override fun run() {
            super.run()
            while (running) {
                try {
                    requestQueue.take()
                    render()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            surface.release()
        }
    }
}
