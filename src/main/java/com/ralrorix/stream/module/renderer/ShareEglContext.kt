/*
 * Wraps a given EGLContext as a ShareObject and returns it unchanged from getObjectInternal.
 */
package com.ralrorix.stream.module.renderer

import android.opengl.EGLContext

class ShareEglContext(private val shareContext: EGLContext) : ShareObject<EGLContext>() {

    override fun getObjectInternal(): EGLContext = shareContext

}
