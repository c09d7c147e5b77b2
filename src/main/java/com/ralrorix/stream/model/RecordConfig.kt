/*
 * Recording settings assembled by the Builder. Callers chain setters, then build() hands the
 * builder to the private constructor, which copies each field once.
 */
package com.ralrorix.stream.model

class RecordConfig private constructor(builder: RecordConfig.Builder) {
    internal val recordFilePath: String
    internal val recordFormat: RecordConfig.RecordFormat
    internal val recordSectionDuration: Long
    /**
     * Unlike the other fields this stays a var, so internal code can swap the encode settings
     * after build.
     */
    internal var mediaConfig: MediaConfig? = null
    internal val recordSceneId: Int

    enum
    class RecordFormat {
        MPEG4
    }

    /**
     * Values are copied here, so builder calls made after build() do not change a config already
     * built.
     */
    init {
        this.recordFilePath = builder.recordFilePath
        this.recordFormat = builder.recordFormat
        this.recordSectionDuration = builder.recordSectionDuration
        this.mediaConfig = builder.mediaConfig
        this.recordSceneId = builder.recordSceneId
    }

    class Builder {
        internal var recordFilePath: String
        /**
         * Stays 60000 unless setRecordSectionDuration is called.
         */
        internal var recordSectionDuration: Long = 60000L
        internal var recordFormat: RecordConfig.RecordFormat = RecordFormat.MPEG4
        internal var mediaConfig: MediaConfig? = null
        /**
         * Stays -1 unless setRecordSceneId is called.
         */
        internal var recordSceneId: Int = -1

        init {
            this.recordFilePath = ""
        }

        fun setRecordPath(recordPath: String): RecordConfig.Builder {
            this.recordFilePath = recordPath
            return this
        }

        fun setRecordSectionDuration(duration: Long): RecordConfig.Builder {
            this.recordSectionDuration = duration
            return this
        }

        fun setEncodeConfig(config: MediaConfig): RecordConfig.Builder {
            this.mediaConfig = config
            return this
        }

        fun setRecordSceneId(sceneId: Int): RecordConfig.Builder {
            this.recordSceneId = sceneId
            return this
        }

        fun build(): RecordConfig {
            return RecordConfig(this)
        }
    }
}
