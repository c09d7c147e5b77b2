/*
 * Event carrying a single settings code.
 */
package tv.ralrorix.assistant.model

/**
 * Each toggle uses a pair of codes: danmu 0/1, mirror 2/3, camera 4/5, flash 6/7. Close is always
 * the even code and open the odd one. For example, 5 is camera open because 5 / 2 = 2 picks the
 * camera pair and 5 is odd.
 */
data class SettingEvent(var type: Int) {
    companion object {
        /**
         * 开启弹幕
         */
        val SETTING_DANMU_OPEN = 0x01
        /**
         * 关闭弹幕
         */
        val SETTING_DANMU_CLOSE = 0x00
        /**
         * 开启镜像模式
         */
        val SETTING_MIRROR_OPEN = 0x03
        /**
         * 关闭镜像模式
         */
        val SETTING_MIRROR_CLOSE = 0x02

        /**
         * 关闭摄像头
         */
        val SETTING_CAMERA_CLOSE = 0x04

        /**
         * 打开摄像头
         */
        val SETTING_CAMERA_OPEN = 0x05

        /**
         * 关闭闪光灯
         */
        val SETTING_FLASH_CLOSE = 0x06

        /**
         * 打开闪光灯
         */
        val SETTING_FLASH_OPEN = 0x07


    }
}
