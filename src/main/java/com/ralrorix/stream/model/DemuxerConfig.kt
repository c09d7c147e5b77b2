/*
 * Read-only frame source settings: pixel format, frame size, file path and frame rate. They are
 * assembled through a chained Builder, and build() copies the builder's current values into
 * internal properties through the private constructor.
 */
package com.ralrorix.stream.model

class DemuxerConfig private constructor(builder: Builder) {

    internal val format: FORMAT = builder.format

    internal val width: Int = builder.width

    internal val height: Int = builder.height

    internal val path: String? = builder.path

    internal val fps: Int = builder.fps

    enum class FORMAT {
        YUV420, NV21, NV12,YUV420SP
    }


    class Builder {

        internal var format: FORMAT = FORMAT.YUV420
        internal var width: Int = 0
        internal var height: Int = 0
        /**
         * Path stays null unless setFilePath is called.
         */
        internal var path: String? = null
        /**
         * Defaults are YUV420 at 24 fps, with a 0×0 size until setSize sets both dimensions.
         */
        internal var fps: Int = 24


        fun setFormat(format: FORMAT): Builder {
            this.format = format
            return this
        }

        fun setSize(w: Int, h: Int): Builder {
            this.width = w
            this.height = h
            return this
        }

        fun setFilePath(path: String): Builder {
            this.path = path
            return this
        }

        fun setFps(fps: Int): Builder {
            this.fps = fps
            return this
        }

        fun build(): DemuxerConfig {
            return DemuxerConfig(this)
        }
    }
}
