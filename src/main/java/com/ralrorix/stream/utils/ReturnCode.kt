/*
 * Result codes whose top four bits hold a type: getType keeps only those bits, so
 * getType(0x20000005) returns TYPE_MASK_CODE_EXCEPTION.
 */
package com.ralrorix.stream.utils

/**
 * 返回码
 */
class ReturnCode {
    companion object{

        /**
         * -0x10000000 is 0xF0000000 as a 32-bit Int.
         */
        const val TYPE_MASK = -0x10000000
        const val TYPE_MASK_ERROR = 0x00000000
        const val TYPE_MASK_CODE_EXCEPTION = 0x20000000//code exception
        const val TYPE_MASK_USER_EXCEPTION = 0x10000000//user exception


        const val SUCCESS = 0
        const val ERROR = -2
        const val FAILED = -1

        const val ERROR_START_HARDWARE_VIDEO_ENCODER = 0
        const val ERROR_HARDWARE_VIDEO_PARAM = 1

        /**
         * 获取错误类型
         */
        fun getType(code: Int): Int {
            return code and TYPE_MASK
        }
    }
}
