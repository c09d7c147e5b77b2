package com.ralrorix.stream.gles;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers: shaders and programs, textures, framebuffers, pixel buffers, errors.
 * Every call needs a current EGL context on the calling thread.
 */
public class GlUtil {
    public static final String TAG = "GlUtil";

    public static final float[] IDENTITY_MATRIX;

    static {
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private static final int SIZEOF_FLOAT = 4;

    private GlUtil() {
    }

    /**
     * Compiles both shaders and links them into a program.
     *
     * @return the program, or 0 on failure
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e(TAG, "Could not create program");
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // the program keeps the shaders while it lives
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * @return the shader, or 0 on failure
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Throws if GL has recorded an error.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Throws if the attribute or uniform location is missing (-1).
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    private static int genTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        return textures[0];
    }

    /**
     * An external (OES) texture, for a SurfaceTexture to write camera or video frames into.
     */
    public static int createTextureObject() {
        int texId = genTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return texId;
    }

    /**
     * A 2D texture with no storage yet (see {@link #allocateWithPixels}).
     */
    public static int createTexture() {
        int texId = genTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texId;
    }

    /**
     * A 2D RGBA texture of the given size, contents undefined.
     */
    public static int createImageTexture(int width, int height) {
        int texId = genTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        checkGlError("glTexImage2D");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texId;
    }

    /**
     * A 2D texture holding the bitmap; the bitmap is recycled afterwards when asked.
     */
    public static int createImageTexture(Bitmap bmp, boolean recycle) {
        int texId = genTexture(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        checkGlError("texImage2D");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bmp.recycle();
        }
        return texId;
    }

    /**
     * Fills a 2D texture with RGBA pixels of the given size.
     */
    public static void allocateWithPixels(int texId, int target, Buffer pixels, int width, int height) {
        GLES20.glBindTexture(target, texId);
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        checkGlError("glTexImage2D");
        GLES20.glBindTexture(target, 0);
    }

    public static void releaseTexture(int texId) {
        GLES20.glDeleteTextures(1, new int[]{texId}, 0);
    }

    /**
     * A framebuffer rendering into a new width x height RGBA texture.
     */
    public static GLFrameBuffer prepareFrameBuffer(int width, int height) {
        return prepareFrameBuffer(width, height, createImageTexture(width, height), true);
    }

    /**
     * A framebuffer rendering into the given texture, which stays its owner's.
     */
    public static GLFrameBuffer prepareFrameBuffer(int width, int height, int textureId) {
        return prepareFrameBuffer(width, height, textureId, false);
    }

    private static GLFrameBuffer prepareFrameBuffer(int width, int height, int textureId, boolean ownsTexture) {
        int[] values = new int[1];
        GLES20.glGenFramebuffers(1, values, 0);
        checkGlError("glGenFramebuffers");
        GLFrameBuffer frameBuffer = new GLFrameBuffer(width, height, values[0], textureId);
        frameBuffer.ownsTexture = ownsTexture;
        attachTextureToFbo(textureId, frameBuffer.framebuffer);
        return frameBuffer;
    }

    /**
     * Points the framebuffer's colour attachment at the texture.
     */
    public static void attachTextureToFbo(int textureId, int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }
    }

    /**
     * Deletes the framebuffer, and its texture when {@link #prepareFrameBuffer(int, int)} made it.
     */
    public static void releaseFrameBuffer(GLFrameBuffer frameBuffer) {
        GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer.framebuffer}, 0);
        if (frameBuffer.ownsTexture) {
            releaseTexture(frameBuffer.frameBufferTextureId);
        }
        frameBuffer.framebuffer = 0;
        frameBuffer.frameBufferTextureId = 0;
    }

    /**
     * Two pixel-unpack buffers of one RGBA frame each, so one can be filled while the other
     * uploads (GLES 3).
     */
    public static int[] prepareTwoPboIds(int width, int height) {
        int size = width * height * 4;
        int[] pboIds = new int[2];
        GLES30.glGenBuffers(2, pboIds, 0);
        for (int pboId : pboIds) {
            GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, pboId);
            GLES30.glBufferData(GLES30.GL_PIXEL_UNPACK_BUFFER, size, null, GLES30.GL_STREAM_DRAW);
        }
        GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, 0);
        checkGlError("prepareTwoPboIds");
        return pboIds;
    }
}
