/*
 * Pairs an integer texture value with a SurfaceTexture.
 */
package com.ralrorix.stream.model

import android.graphics.SurfaceTexture

class SurfaceTextureObject(val texture: Int, val surface: SurfaceTexture) {
}
