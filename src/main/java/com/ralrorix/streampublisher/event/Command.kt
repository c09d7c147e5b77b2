/*
 * Wraps one integer command code compared against the companion constants.
 */
package com.ralrorix.streampublisher.event

class Command(val cmd: Int) {

    /**
     * Codes cover 1 to 13 with no duplicates; several are var, so they can be reassigned at
     * runtime, and comparisons read the current value.
     */
    companion object {
        /**
         * 开始直播
         */
        val CMD_START_LIVE = 1

        /**
         * 停止直播
         */
        val CMD_STOP_LIVE = 2

        /**
         * 初始化融合配置
         */
        var CMD_INIT_PIPSAVE_CONFIG = 3

        /**
         * 初始化画中画未保存配置
         */
        var CMD_INIT_PIP_NOT_SAVE_CONFIG = 4

        /**
         * 是否将运镜加载到配置中，并启动运镜
         */
        var CMD_LAYERS_CONFIRM = 6
        var CMD_EDIT_CURRENT_STICKER = 7
        var CMD_USB_ATTACHED = 8
        var CMD_USB_DETACHED = 9
        var CMD_SIGNAL_SOURCE_VISIBLE = 10
        /**
         * 网络源第一帧
         */
        val CMD_NETWORK_RENDERED_FIRST_FRAME = 11

        /**
         * 推流状态改变
         */
        var CMD_PUBLISH_STATUS = 12

        /**
         * 单直播销毁
         */
        var CMD_LIVE_SINGLE_KILLED = 13

        /**
         * 保存配置
         */
        var CME_INIT_WATERMARK_SAVE_CONFIG = 5
    }
}
