/*
 * Selects the capture channel for DefaultAudioSource by writing 0 or 1 into two sysfs files, with
 * the values chosen from the current stream.
 */
package com.ralrorix.stream.capture

import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.Stream
import com.ralrorix.stream.util.FileUtil

/**
 * 音频输入实现类 1
 * */
class BusinessAudioSource1(stream: Stream, alloctor: IAllocator) : DefaultAudioSource(stream, alloctor) {

    /**
     * 采集时数据路由 通道
     * */
    private val PATH_AUDIO_RECORD_CH = "/sys/class/fyl_gpios/fyl_gpios/audio_record_ch"

    /**
     * hdmi 输入接入的通道
     * */
    private val PATH_HDMI_IN_I2S_CH = "/sys/class/fyl_gpios/fyl_gpios/hdmi_i_i2s_ch"


    /**
     * HDMI0 maps to code 1 and HDMI1 to code 2. LINE, MIC and every other stream share code 0. The
     * method returns true whatever the file writes do.
     */
    override fun onSetAudioChannel(): Boolean {
        when (stream) {
            Stream.HDMI0 -> setCurrentCH(1)
            Stream.HDMI1 -> setCurrentCH(2)
            Stream.LINE -> setCurrentCH(0)
            Stream.MIC -> setCurrentCH(0)
            else -> setCurrentCH(0)
        }
        return true
    }

    /**
     * 设置 采集通道
     * 0 -> 非hdmi：record 通道设置为 0，hdmi i2s 设置为 1
     * 1 -> hdmi0：record 通道设置为 1，hdmi i2s 设置为 0
     * 2 -> hdmi1：record 通道和 hdmi i2s 都设置为 1
     * */

    private fun setCurrentCH(ch: Int) {
        // For example, HDMI1 gives ch 2, which writes 1 into both files. Codes outside 0 to 2
        // write nothing.
        when (ch) {
            0 -> {
                FileUtil.writeFile(PATH_AUDIO_RECORD_CH, "0".toByteArray(), 1)
                FileUtil.writeFile(PATH_HDMI_IN_I2S_CH, "1".toByteArray(), 1)
            }

            1 -> {
                FileUtil.writeFile(PATH_AUDIO_RECORD_CH, "1".toByteArray(), 1)
                FileUtil.writeFile(PATH_HDMI_IN_I2S_CH, "0".toByteArray(), 1)
            }

            2 -> {
                FileUtil.writeFile(PATH_AUDIO_RECORD_CH, "1".toByteArray(), 1)
                FileUtil.writeFile(PATH_HDMI_IN_I2S_CH, "1".toByteArray(), 1)
            }

            else -> {

            }
        }
    }

}
