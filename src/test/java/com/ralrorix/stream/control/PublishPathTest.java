/*
 * Drives the engine through a full publish on Robolectric, with a fake back camera, encoders that
 * copy input to output, and a microphone paced near real time. Publishing first fails because a
 * file occupies the output folder's path. The test then removes it and waits for the retry to
 * connect. It checks the order of states heard, and it reads record types from the output file.
 * Two smaller tests cover a phone without a camera and a microphone whose prepare fails.
 */
package com.ralrorix.stream.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.ralrorix.stream.PublishConfig;
import com.ralrorix.stream.RalrorixConfig;
import com.ralrorix.stream.RalrorixStreamer;
import com.ralrorix.stream.Stream;
import com.ralrorix.stream.capture.AudioParam;
import com.ralrorix.stream.capture.DefaultAudioSource;
import com.ralrorix.stream.model.CameraConfig;
import com.ralrorix.stream.model.MediaConfig;
import com.ralrorix.stream.model.MediaPacket;
import com.ralrorix.stream.model.PublishTraffic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A live room's stream as PortraitLiveActivity drives the engine: initStreamer, a preview surface,
 * the back camera, startPublish to a URL. The native streamer stand-in writes what is published to
 * a file named after the URL; the publish listener hears the states the engine names, a failed
 * connect included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishPathTest {

    @Test
    public void publishReachesTheStreamerAndReportsItsStates() throws Exception {
        // a file where the publish folder should be: connecting fails until it is gone
        File dir = new File(Files.createTempDirectory("publish").toFile(), "out");
        // Writing a plain file at that path means a folder cannot be made there.
        Files.write(dir.toPath(), new byte[0]);
        // The engine reads this property to find where it writes published packets.
        System.setProperty("ralrorix.publish.dir", dir.getAbsolutePath());

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Each fake encoder copies its input to its output with 8192-byte buffers, and one config
        // serves both the H.264 and AAC encoders.
        ShadowMediaCodec.CodecConfig codec = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", codec);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", codec);
        // the microphone delivers silence at about real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // A 20 ms sleep paces reads like a real microphone; on interrupt it returns 0 so
                // the reader can stop.
                try { Thread.sleep(20); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RalrorixStreamProxy streamer = new RalrorixStreamProxy();
        RalrorixConfig config = new RalrorixConfig.Builder().isAllowAutoStreamOpen(false).isUseLandscape(false)
                .isUseVTCamera(false).isRalrorixBox(false).isUseHotplugCheck(false).isUseSystemUsbLibrary(false).build();
        // A GOP of 48 at 24 fps puts a key frame every 2 seconds.
        MediaConfig media = new MediaConfig.Builder().setEncodeResolution(720, 1280).setFps(24).setGopSize(48)
                .setVideoBps(2_000_000L).build();
        Stream[] streams = streamer.initStreamer(activity, media, config);
        // The streams come back in this order, microphone first.
        assertEquals("[Mic, Camera]", Arrays.toString(streams));
        TextureView preview = new TextureView(activity);
        // The returned id names the preview surface both for the scene render and, later, as the
        // publish scene.
        int surfaceId = streamer.addRenderSurface(preview, null);
        streamer.openCamera(true, 720, 1280, new CameraConfig.Builder().setRotation(0).build());
        streamer.getSceneRender().bindOptionSurface(surfaceId);
        streamer.getSceneRender().addStream(Stream.Companion.getCAMERA_BACK(), null);
        streamer.addStream(Stream.Companion.getMIC());
        streamer.selectAudioSource(Stream.Companion.getMIC());
        // the view gets its surface, as a window would give it
        for (int i = 0; i < 100 && preview.getSurfaceTextureListener() == null; i++) idle();
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);

        // The listener is called from engine threads while the test reads the list, so a
        // copy-on-write list avoids concurrent modification.
        List<RalrorixStreamer.PublishState> states = new CopyOnWriteArrayList<>();
        streamer.setOnPublishListener(new RalrorixStreamer.OnPublishListener() {
            @Override public void onPublishStreamStatusChange(RalrorixStreamer.PublishState status) { states.add(status); }
            @Override public void onPublishInfo(PublishTraffic info) { }
        });
        streamer.startPublish(new PublishConfig.Builder().setPublishUrl("rtmp://127.0.0.1/live/room-1?key=a")
                .setPublishSceneId(surfaceId).setEncodeConfig(media).build());
        // The file name is the URL with its colon, slashes, question mark and equals sign each
        // turned into an underscore, plus .packets.
        File published = new File(dir, "rtmp___127.0.0.1_live_room-1_key_a.packets");
        // Waits until the first failed connect is reported as RECONNECT, at most 200 rounds.
        for (int i = 0; i < 200 && !states.contains(RalrorixStreamer.PublishState.RECONNECT); i++) idle();
        // Deleting the blocking file lets the next attempt create the folder; the assert confirms
        // the path was freed.
        assertTrue(dir.delete());
        // the publisher tries again every 3 s
        for (int i = 0; i < 200 && (!states.contains(RalrorixStreamer.PublishState.CONNECTED) || recordTypes(published).size() < 2); i++) idle();

        // Publishing stops and the engine is released before the asserts, so a failed assert
        // cannot leave engine threads running.
        streamer.stopPublish();
        streamer.release(true);
        // each codec config that reaches the publisher asks it to (re)connect
        assertEquals(RalrorixStreamer.PublishState.CONNECTING, states.get(0));
        int reconnect = states.indexOf(RalrorixStreamer.PublishState.RECONNECT);
        // Holds only if a failed connect came after CONNECTING and a successful one came after the
        // failure.
        assertTrue(states.toString(), reconnect > 0 && states.indexOf(RalrorixStreamer.PublishState.CONNECTED) > reconnect);
        // A failed connect must lead to a retry, never to FAILED.
        assertFalse(states.toString(), states.contains(RalrorixStreamer.PublishState.FAILED));
        // Both codec configs lead the stream. The host has no GPU, so no video frame follows, and
        // the publisher, which interleaves by pts, waits for one.
        assertEquals(Arrays.asList(MediaPacket.Companion.getAUDIO_CSD(), MediaPacket.Companion.getVIDEO_CSD()), recordTypes(published));
    }

    @Test
    public void aPhoneWithoutACameraOffersJustTheMicrophone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RalrorixStreamProxy streamer = new RalrorixStreamProxy();
        RalrorixConfig config = new RalrorixConfig.Builder().isAllowAutoStreamOpen(false).isUseLandscape(false)
                .isUseVTCamera(false).isRalrorixBox(false).isUseHotplugCheck(false).isUseSystemUsbLibrary(false).build();
        Stream[] streams;
        try {
            streams = streamer.initStreamer(activity, null, config);
        } finally {
            // Release runs in finally, so a throwing initStreamer still frees the engine.
            streamer.release(true);
        }
        assertEquals("[Mic]", Arrays.toString(streams));
    }

    /**
     * prepare reports failure by returning -1 rather than throwing.
     */
    @Test
    public void aMicrophoneThatCannotBeBuiltFailsToPrepare() {
        // AudioRecord refuses a sample rate of 1 Hz
        assertEquals(-1, new DefaultAudioSource(Stream.Companion.getMIC(), null).prepare(new AudioParam(1, 2, 1), null));
    }

    /**
     * Reads each record's 20-byte header, a little-endian type int, 12 skipped bytes and a size
     * int, then skips the payload. A header is read only when all 20 of its bytes are there, and a
     * missing file gives an empty list so the waits keep polling.
     */
    private static List<Integer> recordTypes(File file) throws Exception {
        List<Integer> types = new ArrayList<>();
        if (!file.exists()) return types;
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() >= 20) {
            types.add(b.getInt());
            b.position(b.position() + 12);
            int size = b.getInt();
            b.position(b.position() + size);
        }
        return types;
    }

    /**
     * Runs main-looper tasks due within 100 ms of virtual time, then sleeps 40 ms of real time so
     * the engine's own threads can progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(40);
    }
}
