/*
 * Decides whether to skip a frame to stay near a target rate. The time between calls adds up, and
 * a frame is kept only once the total exceeds 1000 / expectedFps ms, for example 33 ms at 30 fps;
 * the first call always keeps its frame.
 */
package com.ralrorix.stream.utils

class FpsControl(expectedFps: Int) {
    //def. property
    private val DROP_UP_THOLD = 5
    private val DROP_DOWN_THOLD = 5
    private val INTERNAL = (1000 / expectedFps).toLong()

    /* fps control */
    private var lastDrawTimestamp: Long = 0
    private var drawInternal: Long = 0

    fun isDropFrame():Boolean{
        val now = System.currentTimeMillis()
        if(lastDrawTimestamp == 0L){
            //first run
            lastDrawTimestamp = now
            return false
        }
        drawInternal += (now - lastDrawTimestamp)
        lastDrawTimestamp = now
        return if (drawInternal > INTERNAL) {
            drawInternal = 0
            false
        } else{
            true
        }
    }
}
