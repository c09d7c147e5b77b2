package com.ralrorix.stream.capture

interface IAudioSource {
    var state: AudioSourceState

    /**
     * The listener may be null. Captured audio is then not delivered anywhere.
     */
    fun prepare(param: AudioParam, listener: ICaptureListener?): Int

    fun startRecording(): Int

    fun stopRecording(): Int

    fun reading(): Int

    /**
     * 获取当前录音会话的唯一标识符
     * @return 录音会话的ID
     */
    fun getAudioSessionId(): Int

    /**
     * 设置错误监听器
     * @param l 错误监听器
     */
    fun setOnErrorListener(l: ErrorListener)

    /**
     * Exposed through state. Each implementing source decides which calls move it between these
     * values.
     */
    enum class AudioSourceState {
        STATE_UNINITIALIZED,
        STATE_PREPARED,
        STATE_STARTED,
        STATE_STOPPED
    }

    /**
     * 错误回调接口
     */
    interface ErrorListener {
        /**
         * 当发生错误时调用
         *
         * @param error 错误码
         * @param e 错误对象
         */
        fun onError(error: Int, e: Any? = null)
    }
}
