/*
 * Routes log text from named pipeline stages to one registered IOssLogClientLisener through a
 * lazily created, process-wide instance. Each stage method pairs a fixed stage label with the
 * simple class name of its caller, read from the current stack trace, and hands both to
 * setUploadOssLog. That method forwards to the listener, or only writes a local debug line when
 * none is set. A listener must be registered through setOssLogClientLisener first; calls made
 * before that are not delivered.
 */
package com.ralrorix.stream.osslog

import com.ralrorix.stream.IOssLogClientLisener
import com.ralrorix.stream.utils.L

/**
 * oss日志上传服务
 */
class OssLogServiceUpload {

    companion object {
        private var mInstance: OssLogServiceUpload? = null
        /**
         * Synchronized so that concurrent first calls still create and store a single instance.
         */
        @Synchronized
        fun getInstance(): OssLogServiceUpload {
            var instance = mInstance
            if (null == instance) {
                instance = OssLogServiceUpload()
                mInstance = instance
            }
            return instance
        }

        val instance: OssLogServiceUpload
            /**
             * Lets Java callers write instance() and get the same object as getInstance().
             */
            @JvmName("instance") get() = getInstance()
    }

    /**
     * Returns the simple class name of the stack frame at index, for example "a.b.Foo" gives
     * "Foo". The stage methods pass 4, which counts frames from the top of Thread.getStackTrace,
     * so adding a call layer between the caller and this method changes which class is reported.
     */
    private fun generateTag(index:Int): String {
        val ste = Thread.currentThread().stackTrace
        val caller = ste[index]
        val fullClsName = caller.className
        // When the name has no dot, lastIndexOf gives -1 and start becomes 0, so the whole name is
        // kept.
        val start = fullClsName.lastIndexOf(".") + 1
        return fullClsName.substring(start)
    }

    /**
     * 设置Capture日志上传oss
     */
     fun setCaptureLog(content: String)=setUploadOssLog("Capture",generateTag(4),content)

    /**
     * 设置Render日志上传oss
     */
    fun setRenderLog(content: String)=setUploadOssLog("Render",generateTag(4),content)

    /**
     * 设置Encoder日志上传oss
     */
    fun setEncoderLog(content: String)=setUploadOssLog("Encoder",generateTag(4),content)

    /**
     * 设置Process日志上传oss
     */
    fun setProcessLog(content: String)=setUploadOssLog("Process",generateTag(4),content)


    /**
     * 设置Publish日志上传oss
     */
    fun setPublishLog(content: String)=setUploadOssLog("Publish",generateTag(4),content)

    /**
     * 设置Muxer日志上传oss
     */
    fun setMuxerLog(content: String)=setUploadOssLog("Muxer",generateTag(4),content)

    /**
     * 设置Output日志上传oss
     */
    fun setOutputLog(content: String)=setUploadOssLog("Output",generateTag(4),content)


    /**
     * 设置Operation日志上传oss
     */
    fun setOperationLog(content: String)=setUploadOssLog("Operation",generateTag(4),content)


    /**
     * 设置Format转换类型日志上传oss
     */
    fun setConvertLog(content: String)=setUploadOssLog("Convert",generateTag(4),content)


    /**
     * oss 日志上传接口
     */
    fun setOssLogClientLisener(lisener: IOssLogClientLisener){
        this.ossLogClientLisener = lisener
    }
    private var ossLogClientLisener: IOssLogClientLisener? = null


    /**
     * Swaps the order on the way out: the caller's class name (module) goes to the listener first,
     * and the stage label (tag) goes second.
     */
    fun setUploadOssLog(tag:String,module:String,content:String){
        if (null!=ossLogClientLisener){
            L.d("OssLogServiceUpload",module)
            ossLogClientLisener?.uploadLog(module,tag,content)
        }else{
            L.d("OssLogServiceUpload","ossLogClientLisener==null")
        }
    }

    /**
     * Forwards the arguments in the order given and drops the log silently when no listener is
     * set.
     */
    fun uploadAllOssLog(module:String ,tag:String,content:String){
        if (null!=ossLogClientLisener){
            ossLogClientLisener?.uploadLog(module,tag,content)
        }
    }

    /**
     * 格式化FPS日志信息
     * @param longTime 统计的时长
     * @param allFPS 出直播流帧率
     * @param useFPS 有效帧率
     */
    fun getFPSLogFormat(longTime:String,allFPS:String,useFPS:String):String{
        // Example: ("10", "25", "24") gives "Time=[10] ALL_FPS=[25] USE_FPS=[24]".
        return "Time=[${longTime}] ALL_FPS=[${allFPS}] USE_FPS=[${useFPS}]"
    }


}
