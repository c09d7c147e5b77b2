/*
 * Reads raw frames from a file, converts each from NV12 to I420 into a pooled buffer with a native
 * call, and sends the frames to outputs at a paced rate. startDemuxer stores the config, sizes
 * each frame at width*height*3/2 bytes, builds a ten-buffer pool and posts an internal read
 * message. The handler then runs reading(), which loops until stopDemuxer sets stopFlag or less
 * than one frame of bytes is left. It then reports completion and releases the pool.
 */
package com.ralrorix.stream.module.demuxer

import com.ralrorix.stream.buffer.ByteBufferAllocator
import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.buffer.SynchronizedPool
import com.ralrorix.stream.ffmpeg.X264Encoder
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.DemuxerConfig
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.yunxibus.Subscribe

import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer

class YuvDemuxerModule(router: IMessageRouter) : BaseModule(router, "yuv_read"){

    private var size = 0
    private var pool : SynchronizedPool<ShareableByteBuffer> ?= null
    private var config : DemuxerConfig ? = null
    private var fps = DEFAULT_FPS
    private var reading = false
    private var stopFlag = false


    @Subscribe
    fun startDemuxer(config: DemuxerConfig){
        this.config = config
        // For 640x480 this is 640*480*3/2 = 460800 bytes: one full luma plane plus two
        // quarter-size chroma planes.
        val yuvFormatSize = config.width * config.height * 3 / 2
        this.size = yuvFormatSize
        this.fps = config.fps
        this.stopFlag = false
        pool = SynchronizedPool<ShareableByteBuffer>(ByteBufferAllocator(yuvFormatSize,true),10)
        sendMessageInternal(MSG_INTERNAL_READ)
    }


    @Subscribe
    fun stopDemuxer(){
        stopFlag = true
    }





    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when(msg.what){
            MSG_INTERNAL_READ->{
                // A read message that arrives while a loop is already running is dropped.
                if(reading){
                    return
                }
                reading()
            }
        }
    }


    private fun reading(){
        // If the path is "input" or the file does not exist, the method returns early without
        // setting reading or sending onDemuxerCompleted.
        if("input" == config?.path)return
        val path = config!!.path
        val file = File(path)
        if(!file.exists()){
            return
        }
        reading = true
        val fis = FileInputStream(file)
        val buf = ByteArray(size)
        val yuv = ByteBuffer.allocateDirect(size)
        val oriTime = System.currentTimeMillis()
        // Only whole frames are read, so a trailing partial frame at the end of the file is never
        // consumed.
        while (!stopFlag && fis.available() >= size){
            fis.read(buf)
            // wait until the pool hands out a free buffer
            var bb : ShareableByteBuffer ? = pool?.allocate()
            // Polls every 10 ms until downstream releases a buffer back into the ten-slot pool.
            while (bb == null){
                Thread.sleep(10)
                bb = pool?.allocate()
            }

            val data = bb.getData(true)
            data?.rewind()
            yuv.rewind()
            yuv.put(buf)
            // The conversion reads from the direct buffer yuv and writes into the pooled buffer's
            // data.
            X264Encoder.native_nv12ToI420(yuv,config!!.height,config!!.width,data)
            data?.rewind()
            val frame = MediaFrame()
            frame.data = bb
            frame.pts = System.currentTimeMillis()
            notifyOutputs(frame)
            log("demuxer output one frame.....")
            // At 15 fps the integer division gives a 66 ms sleep, added to the conversion time, so
            // the real rate is slightly below fps.
            Thread.sleep(1000L / fps)
        }

        sendMessageOutside("onDemuxerCompleted")

        fis.close()
        pool?.release()
        pool = null
        reading = false
    }


    companion object {
        private val MSG_INTERNAL_READ = -100
        private val DEFAULT_FPS = 15
    }

}
