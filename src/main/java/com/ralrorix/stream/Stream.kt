/*
 * Identifies a media source by the triple of streamFrom, streamId and isAudioOnly, and compares by
 * value so an instance can serve as a map key. Predicates and display names are all derived from
 * streamFrom, plus streamId for HDMI and isAudioOnly for USB. The companion holds source, id and
 * status constants, shared preset instances, and factories. Custom streams draw ids from one
 * process-wide counter; network and local streams share a second counter.
 */
package com.ralrorix.stream

import java.io.Serializable

class Stream(val streamFrom: Int, val streamId: Int, val isAudioOnly: Boolean = false) : Serializable {
    /**
     * Mutable, and left out of equals and hashCode, so changing it never moves a Stream to another
     * HashMap bucket.
     */
    var hadware: Boolean = false

    /**
     * Equal only when all three constructor values match; the hadware flag is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Stream) {
            if (streamFrom != other.streamFrom)
                return false
            if (streamId != other.streamId)
                return false
            if (isAudioOnly != other.isAudioOnly)
                return false
        } else
            return false
        return true
    }

    override fun hashCode(): Int {
        // Uses only the fields equals compares, so equal streams hash alike; e.g. HDMI1
        // (1,1,false) gives 31+1 = 32, and USB_AUDIO (2,0,true) gives 62+0+1000 = 1062.
        return streamFrom * 31 + streamId + (if (isAudioOnly) 1000 else 0) * 1
    }

    fun isHadware(): Boolean {
        return hadware
    }

    fun isHardwareStream(): Boolean {
        // Camera, HDMI, USB and mic count; PDF, network, local, line, custom and multi sources do
        // not.
        return isFromUsb() || isFromHdmi() || isFromCamera() || isFromMic()
    }

    fun isFromCamera(): Boolean {
        return streamFrom == STREAM_FROM_CAMERA
    }

    fun isFromHdmi(): Boolean {
        return streamFrom == STREAM_FROM_HDMI
    }

    fun isFromUsb(): Boolean {
        return streamFrom == STREAM_FROM_USB
    }

    fun isUsbCamera(): Boolean {
        // True for USB only when isAudioOnly is false, so USB_AUDIO gives false.
        return streamFrom == STREAM_FROM_USB && !isAudioOnly
    }

    fun isFromCustom(): Boolean {
        return streamFrom == STREAM_FROM_CUSTOM
    }

    fun isMultyAudio(): Boolean {
        return streamFrom == STREAM_FROM_MULTY
    }

    fun isFromMic(): Boolean {
        return streamFrom == STREAM_FROM_MIC
    }

    fun isFromPdf(): Boolean {
        return streamFrom == STREAM_FROM_PDF
    }

    fun isFromNetwork(): Boolean {
        return streamFrom == STREAM_FROM_NETWORK
    }

    fun isFromLocal(): Boolean {
        return streamFrom == STREAM_FROM_LOCAL
    }

    fun isExoStream(): Boolean {
        return streamFrom == STREAM_FROM_LOCAL || streamFrom == STREAM_FROM_NETWORK;
    }

    override fun toString(): String {
        // Only HDMI embeds the id, e.g. HDMI1 prints "HDMI-1". A streamFrom with no branch here,
        // such as STREAM_FROM_MULTY or EMPTY's -1, takes the else label.
        var name = when (streamFrom) {
            STREAM_FROM_CAMERA -> "Camera"
            STREAM_FROM_HDMI -> "HDMI-$streamId"
            STREAM_FROM_USB -> if (isAudioOnly) "Usb-audio" else "Usb-camera"
            STREAM_FROM_PDF -> "Pdf"
            STREAM_FROM_NETWORK -> "Network"
            STREAM_FROM_LOCAL -> "Local"
            STREAM_FROM_MIC -> "Mic"
            STREAM_FROM_LINE -> "Line"
            STREAM_FROM_CUSTOM -> "Custom"
            else -> "Unkown"
        }
        return name
    }

    val sourceName: String get(){
        return when(streamFrom){
            // Any HDMI id other than STREAM_ID_HDMI0 is labelled as the second HDMI input.
            STREAM_FROM_HDMI -> if(streamId==STREAM_ID_HDMI0) "HDMI 1" else "HDMI 2"
            STREAM_FROM_USB -> "USB"
            STREAM_FROM_NETWORK -> "Live Video"
            STREAM_FROM_LINE -> "LINE"
            STREAM_FROM_MIC -> "MIC"
            STREAM_FROM_LOCAL -> "SD Card Video"
            STREAM_FROM_CUSTOM -> "Custom"
            else -> ""
        }
    }

    companion object {
        const val STREAM_FROM_CAMERA = 0
        const val STREAM_FROM_HDMI = 1
        const val STREAM_FROM_USB = 2
        const val STREAM_FROM_PDF = 3
        const val STREAM_FROM_NETWORK = 4
        const val STREAM_FROM_LOCAL = 5
        const val STREAM_FROM_MIC = 6
        const val STREAM_FROM_LINE = 7
        const val STREAM_FROM_CUSTOM = 8
        const val STREAM_FROM_MULTY = 10

        const val STREAM_STATUS_ENABLE = 0
        const val STREAM_STATUS_DISABLE = 1
        const val STREAM_STATUS_PREVIEW = 2
        const val STREAM_STATUS_READY = 3

        const val STREAM_ID_CAMERA_FRONT = 1
        const val STREAM_ID_CAMERA_BACK = 0
        const val STREAM_ID_HDMI0 = 0
        const val STREAM_ID_HDMI1 = 1
        const val STREAM_ID_USB = 0
        const val STREAM_ID_PDF = 0
        const val STREAM_ID_MIC = 0
        const val STREAM_ID_LINE = 0
        const val STREAM_ID_MULTY_AUDIO = 10

        /**
         * Counters shared by every call in the process; post-increment means the first id handed
         * out is 0.
         */
        private var customId = 0
        private var videoId = 0

        /**
         * -1 matches no source constant, so every isFrom predicate returns false for it.
         */
        val EMPTY = Stream(-1, -1)

        // Camera
        val CAMERA_FRONT = Stream(STREAM_FROM_CAMERA, STREAM_ID_CAMERA_FRONT)
        val CAMERA_BACK = Stream(STREAM_FROM_CAMERA, STREAM_ID_CAMERA_BACK)

        // HDMI
        val HDMI0 = Stream(STREAM_FROM_HDMI, STREAM_ID_HDMI0)
        val HDMI1 = Stream(STREAM_FROM_HDMI, STREAM_ID_HDMI1)

        // USB
        val USB = Stream(STREAM_FROM_USB, STREAM_ID_USB)
        /**
         * Differs from USB only in isAudioOnly, so the two are distinct map keys.
         */
        val USB_AUDIO = Stream(STREAM_FROM_USB, STREAM_ID_USB, true)

        // MIC
        val MIC = Stream(STREAM_FROM_MIC, STREAM_ID_MIC, true)

        // Line
        val LINE = Stream(STREAM_FROM_LINE, STREAM_ID_LINE, true)

        // multy audio
        val MULTI_AUDIO = Stream(STREAM_FROM_MULTY, STREAM_ID_MULTY_AUDIO, true)

        /**
         * Returns a new instance equal to CAMERA_FRONT or CAMERA_BACK, so it finds the same map
         * entries as the presets.
         */
        fun generateCameraStream(front: Boolean): Stream {
            return if (front) Stream(STREAM_FROM_CAMERA, STREAM_ID_CAMERA_FRONT) else Stream(STREAM_FROM_CAMERA, STREAM_ID_CAMERA_BACK)
        }

        fun generateCustomStream(): Stream {
            // Successive calls give ids 0, 1, 2 and so on.
            return Stream(STREAM_FROM_CUSTOM, customId++)
        }

        fun generatePdfStream(): Stream {
            // only one pdf layer
            return Stream(STREAM_FROM_PDF, STREAM_ID_PDF)
        }

        fun generateNetworkStream(): Stream {
            // Shares videoId with generateLocalkStream, so a network call followed by a local call
            // yields ids 0 and 1.
            return Stream(STREAM_FROM_NETWORK, videoId++)
        }

        fun generateLocalkStream(): Stream {
            return Stream(STREAM_FROM_LOCAL, videoId++)
        }
    }
}
