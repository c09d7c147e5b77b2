package com.ralrorix.stream.gles

import android.graphics.SurfaceTexture
import android.view.Surface

class WindowSurface : EglSurfaceBase {
    private var mSurface: Surface? = null
    private var mReleaseSurface = false

    constructor(eglCore: EglCore,surface:Surface,releaseSurface: Boolean):super(eglCore){
        createWindowSurface(surface)
        // Kept only for Surface input, so recreate() can rebuild from it; the SurfaceTexture
        // constructor leaves it null.
        mSurface = surface
        mReleaseSurface = releaseSurface
    }

    constructor(eglCore: EglCore,surfaceTexture: SurfaceTexture):super(eglCore){
        createWindowSurface(surfaceTexture)
    }


    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     * 释放与此EGL表面关联的资源（配置为这样做的话，与Surface也相关联）
     */
    fun release(){
        releaseEglSurface()
        if (mSurface != null) {
            if (mReleaseSurface) {
                // The Surface is released only when the caller handed over ownership.
                mSurface!!.release()
            }
            mSurface = null
        }
    }

    /**
     * Recreate the EGLSurface for the Surface we were handed earlier, using the new EglCore.
     * 使用一个新的EglCore 重新创建EGLSurface
     * Only supported when this instance was created from a Surface.
     */
    fun recreate(newEglCore: EglCore){
        if (mSurface == null) {
            throw RuntimeException("not yet implemented for SurfaceTexture")
        }
        // Swap in the new core first so the new EGLSurface is created on it.
        setMEglCore(newEglCore)
        createWindowSurface(mSurface!!)
    }
}
