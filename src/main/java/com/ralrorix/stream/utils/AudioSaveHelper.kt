/*
 * Writes raw audio samples to a new numbered WAV file. createNewFile picks the first unused
 * audioN.wav in a fixed folder, opens a stream into it and writes a 44-byte header whose two size
 * fields are zero. writeData appends sample bytes, and stop closes the stream and fills in those
 * sizes from the final file length. Calls must come in that order, because the file and stream
 * fields carry the state from one call to the next.
 */
package com.ralrorix.stream.utils

import android.media.AudioFormat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * channels must be CHANNEL_IN_MONO or CHANNEL_IN_STEREO, and format must be one of the three PCM
 * encodings handled in writeWavHeader; any other value makes createNewFile throw
 * IllegalArgumentException, which its IOException handler does not catch.
 */
class AudioSaveHelper (var mRecordSampleRate:Int,
                       var channels:Int = AudioFormat.CHANNEL_IN_MONO,
                       var format:Int = AudioFormat.ENCODING_PCM_16BIT) {

    private var mFile: File? = null
    /**
     * Stays null until createNewFile opens the file, and writeData and stop do nothing while it is
     * null.
     */
    private var os: FileOutputStream? = null


    fun createNewFile() {
        //将音频流写到文件
        var file = File("sdcard/ralrorix/audio")
        if (!file.exists()) {
            file.mkdirs()
        }

        var id = 0
        var fileName = ""
        // Counts up from 1 and stops at the first name that is missing or is a directory, so with
        // audio1.wav and audio2.wav present it picks audio3.wav.
        while (true) {
            id++
            fileName = "audio$id.wav"
            fileName = "sdcard/ralrorix/audio/$fileName"
            mFile = File(fileName)
            if (!mFile!!.exists() || mFile!!.isDirectory) break
        }

        try {
            os = FileOutputStream(mFile)

            // 写wav头
            writeWavHeader(os!!, channels, mRecordSampleRate, format)
        } catch (e: IOException) {
            e.printStackTrace()
            // Without a file and its header nothing is written, and stop() has nothing to patch.
            os = null
        }
    }

    fun writeData(data: ByteArray) {
        //将音频流写到文件

        try {
            // Appends the whole array after the header; a failed write is only printed, so that
            // chunk is lost while later chunks are still written.
            os?.write(data, 0, data.size)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun stop() {
        try {
            if (os == null) return
            // Closing first flushes every byte, so the file length that updateWavHeader reads is
            // final.
            os!!.close()
            updateWavHeader(mFile!!)
        } catch (e: IOException) {
            // On failure the file is only marked for deletion when the JVM exits.
            mFile!!.deleteOnExit()
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun writeWavHeader(out: OutputStream, channelMask: Int, sampleRate: Int, encoding: Int) {
        // Convert the multi-bit encoding to a bit count
        var channels: Short = 0
        when (channelMask) {
            AudioFormat.CHANNEL_IN_MONO -> channels = 1
            AudioFormat.CHANNEL_IN_STEREO -> channels = 2
            else -> throw IllegalArgumentException("Unacceptable channel mask")
        }

        var bitDepth: Short = 0
        when (encoding) {
            AudioFormat.ENCODING_PCM_8BIT -> bitDepth = 8
            AudioFormat.ENCODING_PCM_16BIT -> bitDepth = 16
            AudioFormat.ENCODING_PCM_FLOAT -> bitDepth = 32
            else -> throw IllegalArgumentException("Unacceptable encoding")
        }

        writeWavHeader(out, channels, sampleRate, bitDepth)
    }

    /**
     * Packs the format fields little-endian: channels, sample rate, byte rate = rate × channels ×
     * bytes per sample, block align = channels × bytes per sample, then bits. For 44100 Hz mono
     * 16-bit that gives a byte rate of 88200 and a block align of 2. Format code 3 marks 32-bit
     * float data and 1 marks integer PCM.
     */
    @Throws(IOException::class)
    private fun writeWavHeader(out: OutputStream, channels: Short, sampleRate: Int, bitDepth: Short) {
        // Convert the multi-bit depth into bytes
        val bitDepthBytes = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(channels)
                .putInt(sampleRate)
                .putInt(sampleRate * channels * (bitDepth / 8))
                .putShort((channels * (bitDepth / 8)).toShort())
                .putShort(bitDepth)
                .array()

        // Not necessarily the best, but it's very easy to visualize this way
        out.write(byteArrayOf( // RIFF header
                'R'.toByte(), 'I'.toByte(), 'F'.toByte(), 'F'.toByte(), // ChunkID
                0, 0, 0, 0, // ChunkSize (must be updated later)
                'W'.toByte(), 'A'.toByte(), 'V'.toByte(), 'E'.toByte(), // Format
                // fmt subchunk
                'f'.toByte(), 'm'.toByte(), 't'.toByte(), ' '.toByte(), // Subchunk1ID
                16, 0, 0, 0, // Subchunk1Size
                (if (bitDepth.toInt() == 32) 3 else 1).toByte(), 0, // AudioFormat
                bitDepthBytes[0], bitDepthBytes[1], // NumChannels
                bitDepthBytes[2], bitDepthBytes[3], bitDepthBytes[4], bitDepthBytes[5], // SampleRate
                bitDepthBytes[6], bitDepthBytes[7], bitDepthBytes[8], bitDepthBytes[9], // ByteRate
                bitDepthBytes[10], bitDepthBytes[11], // BlockAlign
                bitDepthBytes[12], bitDepthBytes[13], // BitsPerSample
                // data subchunk
                'd'.toByte(), 'a'.toByte(), 't'.toByte(), 'a'.toByte(), // Subchunk2ID
                0, 0, 0, 0 // Subchunk2Size (must be updated later)
        )
        )
    }

    /**
     * ChunkSize counts everything after the first 8 bytes, and Subchunk2Size counts everything
     * after the 44-byte header; a file of 44 + 88200 bytes gets 88236 and 88200, written at
     * offsets 4 and 40.
     */
    @Throws(IOException::class)
    private fun updateWavHeader(wav: File) {
        val sizes = ByteBuffer.allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt((wav.length() - 8).toInt()) // ChunkSize
                .putInt((wav.length() - 44).toInt()) // Subchunk2Size
                .array()

        var accessWave: RandomAccessFile? = null

        try {
            accessWave = RandomAccessFile(wav, "rw")
            // ChunkSize
            accessWave.seek(4)
            accessWave.write(sizes, 0, 4)

            // Subchunk2Size
            accessWave.seek(40)
            accessWave.write(sizes, 4, 4)
        } finally {
            if (accessWave != null) {
                try {
                    // A close error is swallowed so it cannot replace an exception thrown by the
                    // writes.
                    accessWave.close()
                } catch (ignored: IOException) {
                }

            }
        }
    }
}
