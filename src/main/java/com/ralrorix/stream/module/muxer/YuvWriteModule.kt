/*
 * Dumps raw frames from the source into a timestamped .yuv file under /sdcard/preview while
 * writing is enabled. startWriteYuv opens the stream only when none is open, and stopWriteYuv
 * flushes and closes it. onSourceAvailable forwards each frame as internal message -100, and
 * handleModuleInternalMesssage writes it and releases the frame's buffer whether or not the write
 * succeeded; frames that arrive while no stream is open are released without being written.
 */
package com.ralrorix.stream.module.muxer

import android.annotation.SuppressLint

import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.yunxibus.Subscribe

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

class YuvWriteModule(router: IMessageRouter) : BaseModule(router, "yuv_writer") {

    private var fos: FileOutputStream? = null
    private var stopFlag: Boolean = false
    /**
     * Reusable copy buffer of 3110400 bytes, which each frame is copied into before writing to the
     * file.
     */
    private val array = ByteArray(1920 * 1080 * 3 / 2)
    @SuppressLint("SimpleDateFormat")
    private val mDateTimeFormat = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)

    private fun getDateTimeString(): String {
        val calendar = GregorianCalendar()
        return mDateTimeFormat.format(calendar.time)
    }

    private fun initFile(): String? {
        val videoFile = "/sdcard/preview/" + getDateTimeString() + ".yuv"
        try {
            if (!File(videoFile).exists()) {
                File(videoFile).getParentFile().mkdirs()
                File(videoFile).createNewFile()
            }
            return videoFile
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

    }

    @Subscribe
    @Throws(FileNotFoundException::class)
    fun startWriteYuv() {
        // A second start while a file is open keeps the current file; if the file cannot be
        // created, fos stays null and frames are skipped.
        if (fos != null)
            return
        val fileName = initFile()
        if (fileName != null) {
            fos = FileOutputStream(fileName)
            stopFlag = false
        }
    }

    @Subscribe
    @Throws(IOException::class)
    fun stopWriteYuv() {
        if (fos == null)
            return
        fos?.flush()
        fos?.close()
        fos = null
        stopFlag = true
    }

    override fun onSourceAvailable(data: Any) {
        sendMessageInternal(-100, data)
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        val what = msg.what
        when (what) {
            -100 -> {
                val data = msg.args as MediaFrame
                if (data.data == null)
                    return
                val buffer = data.data
                try {
                    write(buffer!!.getData())
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    // Released in finally so a failed write still returns the buffer.
                    buffer!!.release()
                }
            }
        }
    }

    private fun write(yuv: ByteBuffer) {
        if (fos != null) {
            // Copies from position 0 up to limit whatever the caller's position was, then rewinds
            // again so the buffer is left at position 0.
            yuv.rewind()
            val limit = yuv.limit()
            yuv.get(array, 0, limit)
            fos?.write(array, 0, limit)
            yuv.rewind()
        }
    }
}
