/*
 * Tests gain and resampling on little-endian 16-bit PCM held in direct buffers. pcm builds a
 * buffer from samples and samples reads it back without moving it. Gain is checked for unity,
 * doubling with clipping, and silence. The resampler is checked before configuration, through two
 * conversions that keep state across buffers, and after release.
 */
package com.ralrorix.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrorix.stream.module.capture.AudioResampleImpl;
import com.ralrorix.stream.utils.AudioRaise;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The engine's PCM rules: the gain every audio packet goes through, and the resampler (with the
 * native stand-in) that the USB and network audio sources convert through.
 */
public class EngineAudioTest {

    @BeforeClass
    public static void loadNative() throws java.io.IOException {
        // a copy: the engine's own FfmpegLibrary.initLibrary loads the original in Robolectric's loader
        File copy = File.createTempFile("ffmpegStreamer-lib", ".so");
        // createTempFile already made an empty file, so the copy must replace it or it fails.
        java.nio.file.Files.copy(new File("target/native/libffmpegStreamer-lib.so").toPath(), copy.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.load(copy.getAbsolutePath());
    }

    private static ByteBuffer pcm(short... samples) {
        // Each sample takes two bytes, so three samples need six; flip leaves position 0 and limit
        // 6 for the reader.
        ByteBuffer b = ByteBuffer.allocateDirect(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) b.putShort(s);
        b.flip();
        return b;
    }

    private static short[] samples(ByteBuffer b) {
        // A duplicate reads without moving the caller's position, and its order is set again
        // because a duplicate starts big-endian.
        ByteBuffer d = b.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        short[] out = new short[d.remaining() / 2];
        for (int i = 0; i < out.length; i++) out[i] = d.getShort();
        return out;
    }

    private static short[] samples(byte[] bytes) {
        return samples(ByteBuffer.wrap(bytes));
    }

    @Test
    public void gainKeepsAtFiftyScalesAndClipsAtTheSixteenBitLimits() {
        ByteBuffer unity = pcm((short) 1000, (short) -1000, Short.MAX_VALUE);
        AudioRaise.raise(unity, 50f);
        assertArrayEquals(new short[]{1000, -1000, Short.MAX_VALUE}, samples(unity));

        ByteBuffer loud = pcm((short) 1000, (short) 20000, (short) -20000);
        AudioRaise.raise(loud, AudioRaise.MAX_AUDIO_GAIN);
        // At the maximum gain the expected values need a factor of two. 1000 becomes 2000, while
        // 40000 and -40000 clip to 32767 and -32768.
        assertArrayEquals(new short[]{2000, Short.MAX_VALUE, Short.MIN_VALUE}, samples(loud));
        assertEquals("position stays for the reader", 0, loud.position());

        ByteBuffer silent = pcm((short) 1000, (short) -3000);
        AudioRaise.raise(silent, 0f);
        // A gain of 0 turns every sample to 0.
        assertArrayEquals(new short[]{0, 0}, samples(silent));
    }

    @Test
    public void resamplerConvertsChannelsAndRateAcrossBuffers() {
        AudioResampleImpl resampler = new AudioResampleImpl();
        resampler.initialize();
        ByteBuffer stereo = pcm((short) 100, (short) 300, (short) -100, (short) -300);
        // Before config, convert returns null instead of output.
        assertNull("not configured yet", resampler.convert(stereo, stereo.limit()));

        // stereo 44100 to mono 44100 (format 1 = 16 bit, layout 3 = stereo): channels averaged
        resampler.setInSampleNum(2);
        resampler.config(1, 2, 2, 1, 3, 44100);
        assertTrue(resampler.isInitialized());
        // The frames (100, 300) and (-100, -300) average to 200 and -200.
        assertArrayEquals(new short[]{200, -200}, samples(resampler.convert(stereo, stereo.limit())));

        // mono 22050 to stereo 44100: twice the frames, interpolated, continuous across buffers
        resampler.resetConfig();
        assertFalse(resampler.isInitialized());
        resampler.setInSampleNum(2);
        resampler.config(2, 1, 2, 1, 4, 22050);
        ByteBuffer first = pcm((short) 0, (short) 1000);
        assertArrayEquals(new short[]{0, 0, 500, 500, 1000, 1000},
                samples(resampler.convert(first, first.limit())));
        ByteBuffer second = pcm((short) 2000, (short) 3000);
        // The first buffer gives three frames and the second four, each copied to both channels.
        // 1500 lies between the previous buffer's last sample, 1000, and this buffer's first,
        // 2000, which shows that the resampler carries state from call to call.
        assertArrayEquals(new short[]{1500, 1500, 2000, 2000, 2500, 2500, 3000, 3000},
                samples(resampler.convert(second, second.limit())));

        resampler.release();
        // After release, convert returns null again.
        assertNull(resampler.convert(second, second.limit()));
    }
}
