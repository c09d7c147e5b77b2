package com.ralrorix.stream.gles;

/**
 * A framebuffer object with the texture it renders into, made by {@link GlUtil#prepareFrameBuffer}.
 */
public class GLFrameBuffer {
    public int w;
    public int h;
    public int framebuffer;
    public int frameBufferTextureId;
    // Presentation time of the frame drawn into it, in nanoseconds.
    public long timestamp;
    // False when the texture was handed in, so releasing the framebuffer leaves it alone.
    boolean ownsTexture = true;

    public GLFrameBuffer(int w, int h, int framebuffer, int frameBufferTextureId) {
        this.w = w;
        this.h = h;
        this.framebuffer = framebuffer;
        this.frameBufferTextureId = frameBufferTextureId;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getFramebuffer() {
        return framebuffer;
    }

    public int getFrameBufferTextureId() {
        return frameBufferTextureId;
    }
}
