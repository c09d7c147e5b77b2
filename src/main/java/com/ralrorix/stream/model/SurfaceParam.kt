/*
 * Display settings for an optional TextureView, tagged with an id from a shared counter.
 */
package com.ralrorix.stream.model

import android.view.TextureView

class SurfaceParam(
        val surface: TextureView?,
        val setting: DisplaySetting,
        val offscreen: Boolean = false) {

    companion object {
        var SURFACE_ID = 0
    }

    /**
     * A null surface gets the offscreen id and leaves the counter as it is. Otherwise the
     * post-increment hands out the current value, so the first such instance gets 0 and the next
     * gets 1. The offscreen flag plays no part in this.
     */
    val surfaceId: Int = if (null == surface) {
        View.OFFSCREEN_SURFACE_ID
    } else {
        SURFACE_ID++
    }
}
