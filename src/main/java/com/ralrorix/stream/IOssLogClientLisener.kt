/*
 * Contract for passing one log entry, given as module, tag and content, to an uploader.
 */
package com.ralrorix.stream

interface IOssLogClientLisener {

    /**
     * 上传日志
     */
    fun uploadLog(module: String, tag: String, content: String)
}
