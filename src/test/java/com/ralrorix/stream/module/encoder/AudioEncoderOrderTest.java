package com.ralrorix.stream.module.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.ralrorix.stream.Stream;
import com.ralrorix.stream.buffer.ByteBufferAllocator;
import com.ralrorix.stream.buffer.ShareableByteBuffer;
import com.ralrorix.stream.buffer.SynchronizedPool;
import com.ralrorix.stream.capture.AudioPacket;
import com.ralrorix.stream.message.MessageLooper;
import com.ralrorix.stream.model.MediaConfig;
import com.ralrorix.stream.model.MediaPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The audio encoder module on the device's AAC codec: its outputs see the codec config first, then
 * the encoded frames, each PCM frame split over the codec's input buffers with pts following the
 * bytes; the config stays on hand for a publisher or recorder that starts later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioEncoderOrderTest {

    @Test
    public void codecConfigLeadsTheFrames() throws Exception {
        // an 1024-byte input buffer: each 3000-byte frame goes in three parts
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        AudioEncoderMoudle module = new AudioEncoderMoudle(new MessageLooper());
        List<MediaPacket> out = new CopyOnWriteArrayList<>();
        module.addOutput(data -> out.add((MediaPacket) data));
        module.startModule(Executors.newSingleThreadExecutor());
        // 48 kHz mono 16-bit: 96000 bytes a second
        assertEquals(0, module.startAudioEncode(new MediaConfig.Builder().setAudioParam(48000, 1, 2).build()));

        SynchronizedPool<ShareableByteBuffer> pool = new SynchronizedPool<>(new ByteBufferAllocator(3000, true), Integer.MAX_VALUE);
        module.onSourceAvailable(new AudioPacket(Stream.Companion.getMIC(), pool.allocate(), 1f, 1000, 0));
        module.onSourceAvailable(new AudioPacket(Stream.Companion.getMIC(), pool.allocate(), 1f, 1040, 0));
        for (int i = 0; i < 100 && out.size() < 7; i++) Thread.sleep(20);
        assertEquals(0, module.stopAudioEncode());
        module.stopModule(true);

        List<Integer> types = new ArrayList<>();
        List<Long> pts = new ArrayList<>();
        for (MediaPacket p : out) {
            types.add(p.getType());
            if (p.getType() == MediaPacket.Companion.getAUDIO_AAC()) pts.add(p.getPts());
        }
        int csd = MediaPacket.Companion.getAUDIO_CSD(), aac = MediaPacket.Companion.getAUDIO_AAC();
        assertEquals(List.of(csd, aac, aac, aac, aac, aac, aac), types);
        assertEquals(List.of(1000L, 1010L, 1021L, 1040L, 1050L, 1061L), pts);
        assertSame(out.get(0), module.getAudioCsd());
    }
}
