package tv.ralrorix.lib.utils

import android.bluetooth.BluetoothAdapter

/**
 * Each call re-reads the default adapter; on a device without Bluetooth every method returns false
 * instead of throwing.
 */
object BluetoothManager {


    /**
     * 检查是否支持蓝牙
     * @return Boolean
     */
    fun isBluetoothSupported() = BluetoothAdapter.getDefaultAdapter() != null

    /**
     * 检查是否开启蓝牙
     * @return Boolean
     */
    fun isBluetoothEnabled() = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false

    /**
     * 启动蓝牙
     * @return Boolean true 成功启动
     */
    fun turnOnBluetooth() = BluetoothAdapter.getDefaultAdapter()?.enable() ?: false

    /**
     * 关闭蓝牙
     * @return Boolean true 成功关闭
     */
    fun turnOffBluetooth() = BluetoothAdapter.getDefaultAdapter()?.disable() ?: false


}
