package com.ralrorix.stream

class ReturnCode {
    companion object {
        /**
         * As an Int this is 0xF0000000, the top four bits.
         */
        const val TYPE_MASK                     = -0x10000000 /// type mask
        const val TYPE_MASK_ERROR               = 0x0         /// error type mask
        const val TYPE_MASK_USER_EXCEPTION     = 0x10000000  /// user exception type mask
        const val TYPE_MASK_CODE_EXCEPTION     = 0x20000000    /// code exception type mask

        const val SUCCESS                       = 0           /// success

        const val FAILED                        = -1          /// failed, common error code.
        const val ERROR                         = -2

        const val ERROR_START_HARDWARE_VIDEO_ENCODER    = 0
        const val ERROR_HARDWARE_VIDEO_PARAM    = 1

        /**
         * Keeps the top four bits; e.g. getType(0x10000005) = 0x10000000, a user exception.
         */
        fun getType(code:Int): Int {
            return code and TYPE_MASK
        }
    }
}
