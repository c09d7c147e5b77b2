/*
 * Read-only camera settings assembled through the chained Builder below. Each setter stores one
 * value on the builder and returns it for chaining. build() then passes the builder to the private
 * constructor, which copies every field into an internal property. Settings never set keep the
 * builder's defaults.
 */
package com.ralrorix.stream.model

class CameraConfig private constructor(builder: Builder) {

    internal val rotation: Int = builder.rotation

    internal val flashType: String = builder.flashType

    internal val zoomRatio: Float = builder.zoomRatio

    internal val focusMode: Int = builder.focusMode

    internal val exposureCompensation: Float = builder.exposureCompensation


    class Builder {
        internal var flashType:String = ""
        internal var zoomRatio:Float = 0f
        internal var focusMode:Int = 0
        /**
         * Exposure starts at 0.5, while zoom, focus mode and rotation start at zero.
         */
        internal var exposureCompensation:Float = 0.5f
        internal var rotation:Int = 0

        fun setFlashType(flashType: String): Builder {
            this.flashType = flashType
            return this
        }

        fun setZoomRatio(zoomRatio: Float): Builder {
            this.zoomRatio = zoomRatio
            return this
        }

        fun setFocusMode(focusMode: Int): Builder {
            this.focusMode = focusMode
            return this
        }

        fun setExposureCompensationRatio(exposureCompensation: Float): Builder {
            this.exposureCompensation = exposureCompensation
            return this
        }

        fun setRotation(rotation: Int): Builder {
            this.rotation = rotation
            return this
        }

        /**
         * Values are copied when build() runs, so setter calls made later on the same builder
         * leave configs already built unchanged.
         */
        fun build(): CameraConfig {
            return CameraConfig(this)
        }



    }
}
