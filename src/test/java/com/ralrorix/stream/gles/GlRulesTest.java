/*
 * Replaces GLES20 with a shadow that records shader sources, nonzero texture binds and deleted
 * texture ids in static lists. check builds each program type, draws one rectangle, and asserts
 * the fragment shader and bound targets. A second test checks that releasing a framebuffer deletes
 * only a texture it created. The lists are cleared before each test and each check.
 */
package com.ralrorix.stream.gles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * The GL helpers on Robolectric's GLES20 (ids only), with the calls that matter recorded: which
 * texture target and shader each program type draws with, and which textures a framebuffer
 * takes with it when released.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = GlRulesTest.RecordingGles.class)
public class GlRulesTest {

    /**
     * Static lists outlive a single test, hence the clearing in reset and check.
     */
    @Implements(GLES20.class)
    public static class RecordingGles extends ShadowGLES20 {
        static final List<String> shaders = new ArrayList<>();
        static final List<Integer> boundTargets = new ArrayList<>();
        static final List<Integer> deletedTextures = new ArrayList<>();

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            shaders.add(source);
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            // Binding 0 only unbinds, so it is left out of the targets checked.
            if (texture != 0) boundTargets.add(target);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            // Only the first id of each call is kept.
            deletedTextures.add(textures[offset]);
        }
    }

    @Before
    public void reset() {
        // Clears what earlier tests left in the shared lists.
        clear();
    }

    private static void clear() {
        RecordingGles.shaders.clear();
        RecordingGles.boundTargets.clear();
        RecordingGles.deletedTextures.clear();
    }

    /**
     * The pip texture is set to 7 for every type, so only a type that samples a second source
     * binds it.
     */
    private static void check(Texture2dProgram.ProgramType type, int target, String shaderMark) {
        clear();
        Texture2dProgram program = new Texture2dProgram(type);
        program.setPipTexture(7);
        new Sprite2d(new Drawable2d(Drawable2d.Prefab.RECTANGLE, 0)).draw(program, GlUtil.IDENTITY_MATRIX);
        // Index 1 is the fragment shader, the vertex shader having been compiled first.
        String fragment = RecordingGles.shaders.get(1);
        assertTrue(type + " uses " + shaderMark, fragment.contains(shaderMark));
        assertEquals(type.toString(), target == GLES20.GL_TEXTURE_2D, fragment.contains("uniform sampler2D sTexture"));
        // Every nonzero bind, the pip texture's included, must use the type's own target.
        for (int bound : RecordingGles.boundTargets) assertEquals(type.toString(), target, bound);
    }

    @Test
    public void programTypeChoosesTargetAndShader() {
        int ext = GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex2d = GLES20.GL_TEXTURE_2D;
        check(Texture2dProgram.ProgramType.TEXTURE_2D, tex2d, "texture2D(sTexture, vTextureCoord)");
        check(Texture2dProgram.ProgramType.TEXTURE_EXT, ext, "samplerExternalOES sTexture");
        check(Texture2dProgram.ProgramType.TEXTURE_EXT_BOB, ext, "mod(line, 2.0)");
        check(Texture2dProgram.ProgramType.TEXTURE_GREENSCREEN, tex2d, "uKeyColor");
        check(Texture2dProgram.ProgramType.TEXTURE_GREENSCREEN_EXT, ext, "uKeyColor");
        check(Texture2dProgram.ProgramType.TEXTURE_BEAUTY_EXT, ext, "uBeauty");
        check(Texture2dProgram.ProgramType.TEXTURE_RGB2YUY2, tex2d, "vec4(y0, u, y1, v)");
        // check clears the lists first, so the count below covers only this last type: its main
        // texture and pip texture 7.
        check(Texture2dProgram.ProgramType.TEXTURE_EXT_PIP, ext, "sPipTexture");
        // the pip program samples its second source too
        assertEquals(2, RecordingGles.boundTargets.size());
    }

    @Test
    public void framebufferReleasesOnlyTheTextureItMade() {
        GLFrameBuffer own = GlUtil.prepareFrameBuffer(1280, 720);
        int external = GlUtil.createTextureObject();
        // Given an existing texture, the framebuffer uses it instead of creating one.
        GLFrameBuffer wrapping = GlUtil.prepareFrameBuffer(640, 360, external);
        assertEquals(1280, own.w);
        assertEquals(720, own.h);
        assertNotEquals(own.framebuffer, wrapping.framebuffer);
        assertNotEquals(own.frameBufferTextureId, external);
        assertEquals(external, wrapping.frameBufferTextureId);

        int ownTexture = own.frameBufferTextureId;
        GlUtil.releaseFrameBuffer(own);
        GlUtil.releaseFrameBuffer(wrapping);
        // Only the texture the first framebuffer created is deleted; the wrapped one stays.
        assertEquals(List.of(ownTexture), RecordingGles.deletedTextures);
        assertEquals(0, own.framebuffer);
        // The wrapped texture id is cleared on the framebuffer without being deleted.
        assertEquals(0, wrapping.frameBufferTextureId);
    }
}
