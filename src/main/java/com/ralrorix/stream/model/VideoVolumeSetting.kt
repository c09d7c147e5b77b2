/*
 * Pairs a Stream with a play state, a volume (default 0f) and a gain flag (default false), all
 * read-only.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class VideoVolumeSetting(
        val stream: Stream,
        val playState: Int,
        val volume:Float=0f,
        val isGain:Boolean=false
) {
        companion object{
                val AUDIO_PLAY_DEFAULT = 0
                val AUDIO_PLAY_START = 1
                val AUDIO_PLAY_STOP = 2
        }

}
