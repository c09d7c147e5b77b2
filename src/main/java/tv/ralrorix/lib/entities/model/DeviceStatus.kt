/*
 * Snapshot of device and stream state, from charging and battery to network and frame drops, that
 * serializes itself to JSON.
 */
package tv.ralrorix.lib.entities.model

import com.google.gson.Gson

class DeviceStatus {

    /**
     * 是否充电中
     */
    var charging = false

    /**
     * 正在直播
     */
    var isLiving = false

    /**
     * 手机数据流量
     */
    var mobileDataUsage: Long = 0

    /**
     * 设备温度
     */
    var temperature: String = ""

    /**
     * 设备电量
     */
    var battery: String = ""

    /**
     * 设备电压
     */
    var voltage: String = ""

    /**
     * 网络类型
     */
    var networkType: String = ""

    /**
     * 网络流量
     */
    var networkTraffic: String = ""

    /**
     * 版本
     */
    var version: String = ""

    /**
     * 摄像头信息
     */
    var cameraInfo: String = ""

    /**
     * 掉帧信息
     */
    var frameDropInfo: String = ""
    /**
     * Builds a fresh Gson per call; string fields default to empty, not null, so Gson writes each
     * of them instead of dropping them.
     */
    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this, DeviceStatus::class.javaObjectType)
    }
}
