/*
 * Builds an immutable output description in steps: Builder holds mutable defaults, and build()
 * passes the builder to the private constructor. The constructor copies every field once, so later
 * builder changes don't reach a config that is already built. Video and audio fields sit side by
 * side, and build() checks none of them.
 */
package com.ralrorix.stream

class OutputConfig private constructor(builder:Builder){
    enum class OutputType{
        YUV_NV21,
        YUV_420SP,
        PCM,
        H264 ,
        H265 ,
        AAC,
    }

    internal val outputType: OutputType = builder.outputType
    internal val width: Int = builder.width
    internal val height: Int = builder.height
    internal val rotation: Int = builder.rotation
    internal val fps: Int       = builder.fps
    internal val sceneId:Int = builder.sceneId

    internal val samplerate:Int = builder.samplerate
    internal val sampleBytes:Int = builder.sampleBytes
    internal val channels:Int = builder.channels

    class Builder{

        internal var outputType: OutputType = OutputType.YUV_NV21
        internal var width: Int = 0
        internal var height: Int = 0
        internal var rotation: Int = 0
        internal var fps: Int = 0
        internal var sceneId:Int = 0

        /**
         * These are the audio defaults; PCM at these values amounts to 44100 × 2 bytes × 2
         * channels = 176400 bytes per second.
         */
        internal var samplerate:Int = 44100
        internal var sampleBytes:Int = 2
        internal var channels:Int = 2

        fun setOutputType(type: OutputType): Builder {
            outputType = type
            return this
        }
        fun setOutputResolution(width: Int, height: Int):Builder{
            this.width = width
            this.height = height
            return this
        }

        fun setRotation(rotation: Int): Builder{
            this.rotation = rotation
            return this
        }
        fun setFps(fps: Int):Builder{
            this.fps = fps
            return this
        }
        fun setOutputSceneId(sceneId:Int): Builder {
            this.sceneId = sceneId
            return this
        }

        /**
         * Arguments arrive in samplerate, channels, format order, and the third is stored as
         * sampleBytes, so callers pass bytes per sample, e.g. 2 for 16-bit.
         */
        fun setAudioParam(samplerate: Int,channels:Int,audioFormat:Int): Builder{
            this.samplerate = samplerate
            this.channels = channels
            this.sampleBytes = audioFormat
            return this
        }
        fun build():OutputConfig{
            return OutputConfig(this)
        }
    }
}
