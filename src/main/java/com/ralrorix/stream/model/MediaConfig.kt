/*
 * Holds media encoding settings, built only through Builder. Callers chain Builder setters and
 * then call build(), which passes the builder to the private constructor. The init block copies
 * each value once, so changing the builder afterwards does not affect a config already built. The
 * three audio values are packed into one AudioParam. Only startTime and surfaceId can change after
 * construction, and nothing in this class sets them.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.capture.AudioParam

class MediaConfig private constructor(builder: Builder) {

    internal val width: Int //编码宽/高
    internal val height: Int//编码宽/高
    internal val rotation: Int //画面旋转角度
    internal val fps: Int //帧率
    internal val gopSize: Int //关键帧间隔帧数
    /**
     * Bits per second; the builder default 3072000 is 3072 kbps.
     */
    internal val videoBitrate: Long
    internal val audioBitrate: Long
    internal val bitrateMode: BitrateMode //码率模式
    internal val qualityStrategy: QualityStrategy // 质量调节策略
    internal val videoStrategy: EncodeStrategy //视频编码策略 软编还是硬编
    internal val audioStrategy: EncodeStrategy //音频编码策略 软编还是硬编
    internal val videoProfile: VideoProfile //视频编码配置
    internal val audioProfile: AudioProfile //音频编码配置
    internal val couldUseUDP: Boolean //是否允许使用UDP传输
    internal val audioParam: AudioParam
    /**
     * Starts at 0 and can be reassigned after build; the Builder has no setter for it.
     */
    internal var startTime: Long = 0
    /**
     * Stays -1 until assigned outside the builder.
     */
    internal var surfaceId:Int = -1

    init {
        this.width = builder.width
        this.height = builder.height
        this.rotation = builder.rotation
        this.fps = builder.fps
        this.gopSize = builder.gopSize
        this.videoBitrate = builder.videoBitrate
        this.bitrateMode = builder.bitrateMode
        this.qualityStrategy = builder.qualityStrategy
        this.videoStrategy = builder.videoStrategy
        this.audioStrategy = builder.audioStrategy
        this.videoProfile = builder.videoProfile
        this.audioProfile = builder.audioProfile
        this.couldUseUDP = builder.couldUseUDP
        this.audioBitrate = builder.audioBitrate
        // The builder's samplerate, sampleBytes and channels go in that order, with defaults of
        // 48000 Hz, 2 bytes and 1 channel.
        this.audioParam = AudioParam(
            builder.samplerate,
            builder.sampleBytes,
            builder.channels
        )
    }

    /**
     * 码率模式
     * CBR:恒定码率
     * VBR:动态码率
     * CQ:恒定质量
     */
    enum class BitrateMode {
        AUTO_CBR,    // Constant Bit Rate
        AUTO_CQ,    // Constant Quality
        AUTO_VBR    // Variable Bit Rate
    }

    //质量策略
    enum class QualityStrategy {
        QUALITY_PRORITY,//质量优先
        BITRATE_PRORITY  //码率优先
    }

    //编码策略 硬编还是软编
    enum class EncodeStrategy {
        VIDEO_HW,
        VIDEO_SOFT,
        AUDIO_HW,
        AUDIO_SOFT
    }

    /**
     * 视频编码配置
     */
    enum class VideoProfile {
        BASELINE,
        MAIN,
        HIGH
    }

    enum class AudioProfile {
        LC,  //低复杂度
        HE  //高效率
    }

    class Builder {
        /**
         * Width, height and fps default to 0, and build() does no range check, so any value left
         * unset reaches the config as 0.
         */
        internal var width: Int = 0
        internal var height: Int = 0
        internal var rotation: Int = 0
        internal var fps: Int = 0
        /**
         * With setFps(24), 48 frames puts a key frame every 2 seconds.
         */
        internal var gopSize: Int = 48
        internal var videoBitrate: Long = 3072000
        internal var bitrateMode: BitrateMode = BitrateMode.AUTO_CBR
        internal var qualityStrategy: QualityStrategy = QualityStrategy.QUALITY_PRORITY
        /**
         * No Builder setter changes the two strategies, the two profiles or couldUseUDP, so every
         * built config carries these defaults.
         */
        internal var videoStrategy: EncodeStrategy = EncodeStrategy.VIDEO_HW
        internal var audioStrategy: EncodeStrategy = EncodeStrategy.AUDIO_HW
        internal var videoProfile: VideoProfile = VideoProfile.BASELINE
        internal var audioProfile: AudioProfile = AudioProfile.LC
        internal var samplerate: Int = 48000
        internal var sampleBytes: Int = 2
        internal var channels: Int = 1
        internal var audioBitrate: Long = 96000  //96kbps
        internal var couldUseUDP: Boolean = false // 是否允许使用UDP传输

        /**
         * 设置编码分辨率
         * @param width 必填
         * @param height 必填
         */
        fun setEncodeResolution(width: Int, height: Int): Builder {
            this.width = width
            this.height = height
            return this
        }

        fun setRotation(rotation: Int): Builder {
            this.rotation = rotation
            return this
        }


        fun setFps(fps: Int): Builder {
            this.fps = fps
            return this
        }

        //关键帧间隔帧数，默认 48
        fun setGopSize(gopSize: Int): Builder {
            this.gopSize = gopSize
            return this
        }

        //默认 3072kbps
        fun setVideoBps(bps: Long): Builder {
            this.videoBitrate = bps
            return this
        }

        //默认 96kbs
        fun setAudioBps(bps: Long): Builder {
            this.audioBitrate = bps
            return this
        }

        fun setBitrateMode(bitrateMode: BitrateMode): Builder {
            this.bitrateMode = bitrateMode;
            return this;
        }

        /**
         * 默认：画质优先
         */
        fun setQualityStrategy(qualityStrategy: QualityStrategy): Builder {
            this.qualityStrategy = qualityStrategy;
            return this;
        }


        /**
         * The parameter order (samplerate, channels, audioFormat) differs from AudioParam's
         * (samplerate, sampleBytes, channels). audioFormat is stored as sampleBytes, so the value
         * passed there becomes the bytes per sample, e.g. 2.
         */
        fun setAudioParam(samplerate: Int, channels: Int, audioFormat: Int): Builder {
            this.samplerate = samplerate
            this.channels = channels
            this.sampleBytes = audioFormat
            return this
        }

        fun build(): MediaConfig {
            return MediaConfig(this)
        }
    }
}
