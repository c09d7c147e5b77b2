package com.ralrorix.stream.gles;

/**
 * A pbuffer surface of a fixed size, for rendering with no window.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}
