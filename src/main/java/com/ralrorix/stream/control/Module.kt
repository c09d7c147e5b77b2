/*
 * Pairs a module type code with an ID drawn from a shared counter, where -1 marks a module holding
 * no live ID.
 */
package com.ralrorix.stream.control

/**
 * 业务模型,一个动作或者中间处理过程会用一个模块表达
 */
internal class Module(moduleType: Int) {
    companion object {
        /**
         * Next ID to hand out; each Module built with a type other than -1 takes the current value
         * and bumps it, so the first valid one gets 0.
         */
        var MODULEID = 0
        const val HOTPLUGID = -2
        /**
         * 视频捕获模块
         */
        const val VIDEOCAPTURE = 0

        /**
         * 渲染模块
         */
        const val RENDERER = 2

        /**
         * 视频编码模块
         */
        const val VIDEOENCODE = 3

        /**
         * 音频捕获模块
         */
        const val AUDIOCAPTURE = 1

        /**
         * 音频编码模块
         */
        const val AUDIOENCODE = 4

        /**
         * 推流模块
         */
        const val PUBLISH = 5

        /**
         * 录像模块
         */
        const val RECORD = 6

        /**
         * 音频播放模块
         */
        const val AUDIOPLAYER = 7

        /**
         * 图片输出模块
         */
        const val OUTPUT_YUV = 8

        /**
         * 图片输入模块
         */
        const val INPUT_YUV = 9

        /**
         * 图片保存模块
         */
        const val SAVE_YUV = 10

        /**
         * 图片绿幕处理模块
         */
        const val GREEN_PROCESS = 11
    }
    val moduleType = moduleType
    /**
     * ModuleManager later overwrites this with the created stage's getId(), or resets it to -1.
     */
    var moduleId = -1
    init {
        // 类型为-1的模块不分配ID，视为无效模块
        if (moduleType != -1)
         moduleId = MODULEID++
    }

    fun isInvalid(): Boolean {
        return moduleId == -1
    }
}
