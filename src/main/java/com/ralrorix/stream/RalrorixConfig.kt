/*
 * Collects the stream service's on/off switches into an immutable object that can only be made
 * through the nested Builder. Callers chain the Builder's setters, each of which changes one field
 * and returns the same Builder, then call build(), which passes the Builder to the private
 * constructor. The constructor copies each Builder field into a read-only val once, so later
 * Builder changes never reach configs already built. The companion holds two compile-time
 * constants.
 */
package com.ralrorix.stream

class RalrorixConfig private constructor(builder: Builder) {
    /**
     * These vals are internal, so they are visible only inside this module; outside callers can
     * set the flags through the Builder but cannot read them back.
     */
    internal val isRalrorixBox: Boolean = builder.isRalrorixBox
    internal val isUseVTCamera: Boolean = builder.isUseVTCamera
    internal val isUseHotplugCheck: Boolean = builder.isUseHotplugCheck
    internal val isUseSystemUsbLibrary: Boolean = builder.isUseSystemUsbLibrary
    internal val isAllowAutoStreamOpen: Boolean = builder.isAllowAutoStreamOpen
    internal val isUseLandscape: Boolean = builder.isUseLandscape
    internal val isEnableAudioCaptureAndPlay: Boolean = builder.isEnableAudioCaptureAndPlay
    internal val enableDataCallback: Boolean = builder.enableDataCallback
    /**
     * isRalrorixBox, the hotplug check, auto stream open, landscape and audio capture/play start
     * true. The data callback, the system USB library and the virtual camera start false. Every
     * setter returns this so calls can be chained.
     */
    class Builder {
        internal var enableDataCallback = false
        internal var isUseSystemUsbLibrary = false
        internal var isUseVTCamera = false
        internal var isRalrorixBox = true
        internal var isUseHotplugCheck: Boolean = true
        internal var isAllowAutoStreamOpen: Boolean = true
        internal var isUseLandscape: Boolean = true
        internal var isEnableAudioCaptureAndPlay: Boolean = true
        /**
         * 是否是box的相机配置,默认true
         */
        fun isRalrorixBox(box: Boolean): Builder{
            isRalrorixBox = box
            return this
        }

        /**
         * 是否检测外接输入源热插拔,默认true
         */
        fun isUseHotplugCheck(autoCheckStream: Boolean): Builder{
            isUseHotplugCheck = autoCheckStream
            return this
        }

        /**
         * 是否使用了虚拟摄像头
         */
        fun isUseVTCamera(useVTC: Boolean): Builder{
            isUseVTCamera = useVTC
            return this
        }

        /**
         * 是否使用系统USB库
         */
        fun isUseSystemUsbLibrary(useSystemUsb:Boolean): Builder{
            isUseSystemUsbLibrary = useSystemUsb
            return this
        }

        /**
         * 是否允许服务自动打开/切换stream
         */
        fun isAllowAutoStreamOpen(auto: Boolean): Builder{
            isAllowAutoStreamOpen = auto
            return this
        }

        /**
         * 是否使用横屏模式。
         * 默认是true, 横屏
         */
        fun isUseLandscape(landscape:Boolean): Builder{
            isUseLandscape = landscape
            return this
        }

        /**
         * 是否开启音频采集与播放,默认true
         */
        fun enableAudioCaptureAndPlaying(enable: Boolean): Builder{
            isEnableAudioCaptureAndPlay = enable
            return this
        }

        /**
         * 是否开启相机数据回调,默认false
         */
        fun enableCameraDataCallback(enable: Boolean): Builder{
            enableDataCallback = enable
            return this
        }

        /**
         * 创建配置
         */
        fun build(): RalrorixConfig{
            // Each call makes a new config from the Builder's current fields, so one Builder can
            // produce several configs; for example build(), then isUseLandscape(false), then
            // build() gives one landscape and one non-landscape config.
            return RalrorixConfig(this)
        }
    }

    companion object {
        const val MODULE_NAME = "com.ralrorix.stream"
        const val USE_VIRTUAL_CAMERA_MODE = true
    }
}
