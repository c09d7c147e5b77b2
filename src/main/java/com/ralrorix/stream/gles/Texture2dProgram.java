package com.ralrorix.stream.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a textured quad. The {@link ProgramType} picks the texture target (2D or external OES) and
 * the fragment shader: plain copy, deinterlace, green-screen key, beauty, split-screen pip, or
 * RGB to YUY2 packing.
 */
public class Texture2dProgram {

    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT, TEXTURE_EXT_BOB, TEXTURE_GREENSCREEN, TEXTURE_GREENSCREEN_EXT,
        TEXTURE_BEAUTY_EXT, TEXTURE_RGB2YUY2, TEXTURE_EXT_PIP
    }

    // vTextureCoord samples the texture; vQuadCoord is the position inside the quad (0..1), for
    // the border and the split line.
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vQuadCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "    vQuadCoord = aTextureCoord.xy;\n" +
            "}\n";

    private static final String HEADER_2D =
            "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n";

    private static final String HEADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES sTexture;\n";

    private static final String COMMON =
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vQuadCoord;\n" +
            "uniform float uBorder;\n" +
            "uniform vec2 uPixelSize;\n" +
            // a white frame uBorder wide (in quad units) around the item
            "vec4 border(vec4 color) {\n" +
            "    if (uBorder > 0.0 && (vQuadCoord.x < uBorder || vQuadCoord.x > 1.0 - uBorder\n" +
            "            || vQuadCoord.y < uBorder || vQuadCoord.y > 1.0 - uBorder)) {\n" +
            "        return vec4(1.0);\n" +
            "    }\n" +
            "    return color;\n" +
            "}\n";

    private static final String MAIN_COPY =
            "void main() {\n" +
            "    gl_FragColor = border(texture2D(sTexture, vTextureCoord));\n" +
            "}\n";

    // Bob deinterlace: odd lines are rebuilt from the even lines above and below.
    private static final String MAIN_BOB =
            "void main() {\n" +
            "    float line = floor(vTextureCoord.y / uPixelSize.y);\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    if (mod(line, 2.0) >= 1.0) {\n" +
            "        vec2 dy = vec2(0.0, uPixelSize.y);\n" +
            "        color = mix(texture2D(sTexture, vTextureCoord - dy), texture2D(sTexture, vTextureCoord + dy), 0.5);\n" +
            "    }\n" +
            "    gl_FragColor = border(color);\n" +
            "}\n";

    // Chroma key in the CbCr plane: colours within uSimilarity of the key become transparent,
    // uSmoothness widens the edge, uSpill takes the key's tint off what stays.
    private static final String MAIN_GREEN =
            "uniform vec3 uKeyColor;\n" +
            "uniform float uSimilarity;\n" +
            "uniform float uSmoothness;\n" +
            "uniform float uSpill;\n" +
            "vec2 chroma(vec3 rgb) {\n" +
            "    return vec2(dot(rgb, vec3(-0.1687, -0.3313, 0.5)), dot(rgb, vec3(0.5, -0.4187, -0.0813)));\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    float base = distance(chroma(color.rgb), chroma(uKeyColor)) - uSimilarity;\n" +
            "    color.a *= pow(clamp(base / uSmoothness, 0.0, 1.0), 1.5);\n" +
            "    float spill = pow(clamp(base / uSpill, 0.0, 1.0), 1.5);\n" +
            "    float grey = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));\n" +
            "    color.rgb = mix(vec3(grey), color.rgb, spill);\n" +
            "    gl_FragColor = border(color);\n" +
            "}\n";

    // Skin smoothing: a 3x3 blur mixed in where the neighbourhood is flat, plus a slight lift.
    private static final String MAIN_BEAUTY =
            "uniform float uBeauty;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    vec2 dx = vec2(uPixelSize.x, 0.0);\n" +
            "    vec2 dy = vec2(0.0, uPixelSize.y);\n" +
            "    vec3 sum = color.rgb\n" +
            "        + texture2D(sTexture, vTextureCoord - dx).rgb + texture2D(sTexture, vTextureCoord + dx).rgb\n" +
            "        + texture2D(sTexture, vTextureCoord - dy).rgb + texture2D(sTexture, vTextureCoord + dy).rgb\n" +
            "        + texture2D(sTexture, vTextureCoord - dx - dy).rgb + texture2D(sTexture, vTextureCoord + dx + dy).rgb\n" +
            "        + texture2D(sTexture, vTextureCoord - dx + dy).rgb + texture2D(sTexture, vTextureCoord + dx - dy).rgb;\n" +
            "    vec3 blur = sum / 9.0;\n" +
            "    float strength = clamp(uBeauty / 2.5, 0.0, 1.0);\n" +
            "    float flatness = 1.0 - smoothstep(0.05, 0.25, distance(blur, color.rgb));\n" +
            "    vec3 smoothed = mix(color.rgb, blur, strength * flatness);\n" +
            "    gl_FragColor = border(vec4(clamp(smoothed + strength * 0.04, 0.0, 1.0), color.a));\n" +
            "}\n";

    // Two sources side by side (or one above the other): sTexture before the split at
    // uPipCenter, sPipTexture after it, blended over uPipGradient, a white line uBorder wide on
    // the split.
    private static final String MAIN_PIP =
            "uniform samplerExternalOES sPipTexture;\n" +
            "uniform vec2 uPipCenter;\n" +
            "uniform float uPipVertical;\n" +
            "uniform float uPipGradient;\n" +
            "void main() {\n" +
            "    float pos = uPipVertical > 0.5 ? vQuadCoord.y : vQuadCoord.x;\n" +
            "    float center = uPipVertical > 0.5 ? uPipCenter.y : uPipCenter.x;\n" +
            "    vec4 first = texture2D(sTexture, vTextureCoord);\n" +
            "    vec4 second = texture2D(sPipTexture, vTextureCoord);\n" +
            "    float halfWidth = uPipGradient * 0.5;\n" +
            "    vec4 color = mix(first, second, smoothstep(center - halfWidth, center + halfWidth + 0.0001, pos));\n" +
            "    if (abs(pos - center) < uBorder * 0.5) {\n" +
            "        color = vec4(1.0);\n" +
            "    }\n" +
            "    gl_FragColor = color;\n" +
            "}\n";

    // Packs RGB into YUY2: each output texel holds Y0, U, Y1, V of two neighbouring input pixels
    // (BT.601 video range), so the output is half the input's width.
    private static final String MAIN_RGB2YUY2 =
            "void main() {\n" +
            "    vec2 dx = vec2(uPixelSize.x * 0.5, 0.0);\n" +
            "    vec3 p0 = texture2D(sTexture, vTextureCoord - dx).rgb;\n" +
            "    vec3 p1 = texture2D(sTexture, vTextureCoord + dx).rgb;\n" +
            "    vec3 avg = (p0 + p1) * 0.5;\n" +
            "    float y0 = dot(p0, vec3(0.257, 0.504, 0.098)) + 0.0625;\n" +
            "    float y1 = dot(p1, vec3(0.257, 0.504, 0.098)) + 0.0625;\n" +
            "    float u = dot(avg, vec3(-0.148, -0.291, 0.439)) + 0.5;\n" +
            "    float v = dot(avg, vec3(0.439, -0.368, -0.071)) + 0.5;\n" +
            "    gl_FragColor = vec4(y0, u, y1, v);\n" +
            "}\n";

    private final ProgramType mProgramType;
    private final int mTextureTarget;

    private int mProgramHandle;
    private final int muMVPMatrixLoc;
    private final int muTexMatrixLoc;
    private final int maPositionLoc;
    private final int maTextureCoordLoc;
    private final int muBorderLoc;
    private final int muPixelSizeLoc;
    private final int muKeyColorLoc;
    private final int muSimilarityLoc;
    private final int muSmoothnessLoc;
    private final int muSpillLoc;
    private final int muBeautyLoc;
    private final int muPipTextureLoc;
    private final int muPipCenterLoc;
    private final int muPipVerticalLoc;
    private final int muPipGradientLoc;

    private float mBorder = 0f;
    // 1080p texels until setPixelSize says otherwise
    private float[] mPixelSize = {1f / 1920f, 1f / 1080f};
    private float[] mKeyColor = {0f, 1f, 0f};
    // OBS-style 0..1000 settings, kept divided by 1000
    private float mSimilarity = 0.4f;
    private float mSmoothness = 0.08f;
    private float mSpill = 0.1f;
    private float mBeauty = 0f;
    private int mPipTexture = -1;
    private float[] mPipCenter = {0.5f, 0.5f};
    private boolean mPipVertical = false;
    private float mPipGradient = 0f;
    private boolean mUseBlending = false;

    public Texture2dProgram(ProgramType programType) {
        mProgramType = programType;
        String fragment;
        switch (programType) {
            case TEXTURE_2D:
                fragment = HEADER_2D + COMMON + MAIN_COPY;
                break;
            case TEXTURE_EXT:
                fragment = HEADER_EXT + COMMON + MAIN_COPY;
                break;
            case TEXTURE_EXT_BOB:
                fragment = HEADER_EXT + COMMON + MAIN_BOB;
                break;
            case TEXTURE_GREENSCREEN:
                fragment = HEADER_2D + COMMON + MAIN_GREEN;
                break;
            case TEXTURE_GREENSCREEN_EXT:
                fragment = HEADER_EXT + COMMON + MAIN_GREEN;
                break;
            case TEXTURE_BEAUTY_EXT:
                fragment = HEADER_EXT + COMMON + MAIN_BEAUTY;
                break;
            case TEXTURE_RGB2YUY2:
                fragment = HEADER_2D + COMMON + MAIN_RGB2YUY2;
                break;
            case TEXTURE_EXT_PIP:
                fragment = HEADER_EXT + COMMON + MAIN_PIP;
                break;
            default:
                throw new RuntimeException("Unhandled type " + programType);
        }
        mTextureTarget = fragment.startsWith(HEADER_EXT) ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;

        mProgramHandle = GlUtil.createProgram(VERTEX_SHADER, fragment);
        if (mProgramHandle == 0) {
            throw new RuntimeException("Unable to create program " + programType);
        }
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
        // the rest are -1 where a shader does not use them, and GL ignores uniforms at -1
        muBorderLoc = GLES20.glGetUniformLocation(mProgramHandle, "uBorder");
        muPixelSizeLoc = GLES20.glGetUniformLocation(mProgramHandle, "uPixelSize");
        muKeyColorLoc = GLES20.glGetUniformLocation(mProgramHandle, "uKeyColor");
        muSimilarityLoc = GLES20.glGetUniformLocation(mProgramHandle, "uSimilarity");
        muSmoothnessLoc = GLES20.glGetUniformLocation(mProgramHandle, "uSmoothness");
        muSpillLoc = GLES20.glGetUniformLocation(mProgramHandle, "uSpill");
        muBeautyLoc = GLES20.glGetUniformLocation(mProgramHandle, "uBeauty");
        muPipTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "sPipTexture");
        muPipCenterLoc = GLES20.glGetUniformLocation(mProgramHandle, "uPipCenter");
        muPipVerticalLoc = GLES20.glGetUniformLocation(mProgramHandle, "uPipVertical");
        muPipGradientLoc = GLES20.glGetUniformLocation(mProgramHandle, "uPipGradient");
    }

    /**
     * Deletes the program; the context it was made in must be current.
     */
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;
    }

    public void setBorder(float border) {
        mBorder = border;
    }

    /**
     * Size of one texel, {1/width, 1/height}.
     */
    public void setPixelSize(float[] pixelSize) {
        mPixelSize = pixelSize;
    }

    /**
     * @param mask GreenFilter.MASK_GREEN (0) or MASK_BLUE (1)
     */
    public void setChromaKey(int mask) {
        mKeyColor = mask == 1 ? new float[]{0f, 0f, 1f} : new float[]{0f, 1f, 0f};
    }

    /**
     * 1..1000: how far from the key colour is still keyed out.
     */
    public void setKeyColorSimilarity(float similarity) {
        mSimilarity = similarity / 1000f;
    }

    /**
     * 1..1000: width of the soft edge of the key.
     */
    public void setKeyColorSmoothness(float smoothness) {
        mSmoothness = smoothness / 1000f;
    }

    /**
     * 1..1000: how much of the key's tint is taken off the kept pixels.
     */
    public void setChromaSpill(float spill) {
        mSpill = spill / 1000f;
    }

    /**
     * 0..2.5.
     */
    public void setBeautyParam(float beauty) {
        mBeauty = beauty;
    }

    public void setPipTexture(int textureId) {
        mPipTexture = textureId;
    }

    public void setPipCenter(float x, float y) {
        mPipCenter = new float[]{x, y};
    }

    public void setPipVertical(boolean vertical) {
        mPipVertical = vertical;
    }

    /**
     * Width of the blend between the two pip sources, in quad units.
     */
    public void setPipGradient(float gradient) {
        mPipGradient = gradient;
    }

    public void setUseBlending(boolean useBlending) {
        mUseBlending = useBlending;
    }

    /**
     * Draws the quad with the texture.
     *
     * @param mvpMatrix       model/view/projection matrix
     * @param vertexBuffer    vertex positions
     * @param coordsPerVertex coordinates per vertex (2 or 3)
     * @param vertexStride    bytes between vertices
     * @param texMatrix       applied to the texture coordinates
     * @param texBuffer       texture coordinates
     * @param textureId       texture to sample
     * @param texStride       bytes between texture coordinates
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex,
                     int vertexCount, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        GlUtil.checkGlError("draw start");
        GLES20.glUseProgram(mProgramHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, textureId);
        if (mProgramType == ProgramType.TEXTURE_EXT_PIP) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(mTextureTarget, mPipTexture);
            GLES20.glUniform1i(muPipTextureLoc, 1);
            GLES20.glUniform2f(muPipCenterLoc, mPipCenter[0], mPipCenter[1]);
            GLES20.glUniform1f(muPipVerticalLoc, mPipVertical ? 1f : 0f);
            GLES20.glUniform1f(muPipGradientLoc, mPipGradient);
        }

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glUniform1f(muBorderLoc, mBorder);
        GLES20.glUniform2f(muPixelSizeLoc, mPixelSize[0], mPixelSize[1]);
        GLES20.glUniform3f(muKeyColorLoc, mKeyColor[0], mKeyColor[1], mKeyColor[2]);
        GLES20.glUniform1f(muSimilarityLoc, mSimilarity);
        GLES20.glUniform1f(muSmoothnessLoc, mSmoothness);
        GLES20.glUniform1f(muSpillLoc, mSpill);
        GLES20.glUniform1f(muBeautyLoc, mBeauty);
        GlUtil.checkGlError("uniforms");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GlUtil.checkGlError("attributes");

        // keyed-out pixels only show through when blended
        boolean blend = mUseBlending || mProgramType == ProgramType.TEXTURE_GREENSCREEN
                || mProgramType == ProgramType.TEXTURE_GREENSCREEN_EXT;
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        GlUtil.checkGlError("glDrawArrays");
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        if (mProgramType == ProgramType.TEXTURE_EXT_PIP) {
            GLES20.glBindTexture(mTextureTarget, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        GLES20.glBindTexture(mTextureTarget, 0);
        GLES20.glUseProgram(0);
    }
}
