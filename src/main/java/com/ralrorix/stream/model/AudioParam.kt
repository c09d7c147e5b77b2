package com.ralrorix.stream.model

/**
 * 音频参数
 */
class AudioParam (val samplerate: Int, val sampleBytes : Int , val channels: Int )
