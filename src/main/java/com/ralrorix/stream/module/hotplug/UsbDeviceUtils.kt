/*
 * Inspects the USB devices attached to this host through UsbManager. One function reports whether
 * any interface is of the video class or the audio class. The other returns the name of the first
 * device whose vendor id passes Filter.match.
 */
package com.ralrorix.stream.module.hotplug

import android.app.Service
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

import com.blankj.utilcode.util.Utils

import tv.ralrorix.usbaudio.Filter

object UsbDeviceUtils {
    const val TAG = "UsbDeviceUtils"
    /**
     * Set only by getUsbDeviceName; isUsbMediaDeviceConnected uses its own local of the same name.
     */
    private var mUsbManager: UsbManager? = null
    /**
     * 遍历所有已连接的usb设备，查询当前是否插入了UVC外设和USB音频外设
     * @return [是否插入摄像头, 是否插入音频设备]
     */
    fun isUsbMediaDeviceConnected(): BooleanArray {
        // Each flag is set by any single matching interface, so one composite device with video
        // and audio interfaces returns [true, true].
        var cameraInsert = false
        var audioInsert = false
        val mUsbManager: UsbManager =
            Utils.getApp().getSystemService(Service.USB_SERVICE) as UsbManager
        val devices = mUsbManager.deviceList
        val iterator: Iterator<Map.Entry<String, UsbDevice>> =
            devices.entries.iterator()
        while (iterator.hasNext()) {
            val device: UsbDevice = iterator.next().value
            // Every interface of every device is checked, because the class is read per interface
            // rather than per device.
            for (i in 0 until device.interfaceCount) {
                val usbInterface: UsbInterface = device.getInterface(i)
                if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_VIDEO) {
                    cameraInsert = true
                }
                if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_AUDIO) {
                    audioInsert = true
                }
            }
        }
        return booleanArrayOf(cameraInsert, audioInsert)
    }

    /**
     * 获取第一个厂商号匹配 Filter 的usb设备名称，没有则返回空字符串
     */
    fun getUsbDeviceName(context: Context): String {

        /**获得USB服务*/
        mUsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager?
        /**列出所有设备*/
        val deviceList: HashMap<String, UsbDevice>? = mUsbManager!!.deviceList
        if (deviceList != null) {
            /**所有Usb设备*/
            val lists: MutableCollection<UsbDevice>? = deviceList.values
            if (lists != null) {
                for (device in lists) {
                    // The values come from a HashMap, whose iteration order is not fixed, so with
                    // several passing devices the one returned can vary.
                    if (Filter.match(device.vendorId)) {
                        return device.deviceName
                    }
                }
            }
        }
        // Returned when the device list is null or no device passes the filter.
        return ""
    }
}
