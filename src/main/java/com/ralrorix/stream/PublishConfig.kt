/*
 * Assembles publishing settings through Builder and freezes them in build(), except mediaConfig,
 * which stays a var and may still be swapped or cleared inside the module after building. No value
 * is validated when building.
 */
package com.ralrorix.stream

import com.ralrorix.stream.model.MediaConfig

class PublishConfig private constructor(builder:Builder){
    enum class PublishMode{
        RTMP,
    }

    internal var mediaConfig: MediaConfig? = builder.mediaConfig
    internal val publishUrl: String = builder.publishUrl
    /**
     * RTMP is the only mode and Builder offers no setter, so this is RTMP unless module code
     * assigns the builder field directly.
     */
    internal val publishMode:PublishMode = builder.publishMode
    internal val connectTimeOut:Long = builder.connectTimeOut
    internal val sceneId:Int = builder.sceneId
    internal val sendPacketTimeOut:Long = builder.sendPacketTimeOut

    class Builder{
        internal var publishUrl: String = ""
        internal var publishMode:PublishMode = PublishMode.RTMP
        /**
         * Both timeouts default to 3000, and any Long is kept as given, with no lower or upper
         * bound checked.
         */
        internal var connectTimeOut:Long = 3000
        internal var sendPacketTimeOut:Long = 3000
        internal var sceneId:Int = 0
        internal var mediaConfig: MediaConfig? = null

        fun setPublishUrl(publishUrl: String): Builder {
            this.publishUrl = publishUrl
            return this
        }

        fun setPublishSceneId(sceneId:Int): Builder {
            this.sceneId = sceneId
            return this
        }

        fun setConnectTimeOut(timeOut:Long): Builder {
            connectTimeOut = timeOut
            return this
        }

        fun setEncodeConfig(config:MediaConfig): Builder {
            mediaConfig = config
            return this
        }

        fun setSendPacketTimeOut(timeOut:Long): Builder {
            sendPacketTimeOut = timeOut
            return this
        }
        fun build():PublishConfig{
            return PublishConfig(this)
        }
    }

}
