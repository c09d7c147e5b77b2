/*
 * Controls a native recording session through JNI and hands captured audio to a single static
 * callback. startRecord opens the session with the stored rate, channels, format and hardware
 * version and keeps the returned handle for stopRecord. The hardware version is read at open time
 * and again on every switchTo, so setHwVersion must be called before startRecord to affect the
 * session.
 */
package tv.ralrorix.alsaaudio;

public class TinyalsaAudioRecord {

    public static final int AUDIO_HDMI0 = 0;
    public static final int AUDIO_HDMI1 = 1;

    public static final int AUDIO_LINE = 2;
    public static final int AUDIO_USB = 3;
    public static final int AUDIO_MIC = 4;

    private int lastChannel = -1;
    private int lastOnOff = -1;

    public static final int HW_VERSION_FIBCOM = 0;
    public static final int HW_VERSION_SC60 = 1;
    public static final int HW_VERSION_SC66_BUSSINESS = 2;
    public static final int HW_VERSION_SC66_BUSSINESS_AK7735 = 3;


    /**
     * Skips the native call and returns -1 when both arguments equal the previous request. Because
     * both start at -1, the first real call goes through, and the pair is recorded whatever the
     * native call returns.
     */
    public synchronized int switchAudioChannel(int ch, int onoff) {
        if (lastChannel == ch && lastOnOff == onoff) {
            return -1;
        }
        int ret = nativeAudioMixingSwitchTo(ch, onoff);
        lastOnOff = onoff;
        lastChannel = ch;
        return ret;
    }


    public interface AudioCallback {
        void onAudioData(byte[] data);
    }

    public static void onAudioDataCallback(byte[] data) {
        if (CALLBACK != null) {
            CALLBACK.onAudioData(data);
        }
    }

    /**
     * Static, so it is shared by every instance: setCallback on any one replaces it for all, and
     * any stopRecord clears it. Buffers that arrive while no callback is set are dropped.
     */
    private static AudioCallback CALLBACK;
    private boolean audioOpen = false;
    private int mSampleRate = 0;
    private int mChannels = 0;
    private int mFormat = 0;
    private int hw_version = HW_VERSION_FIBCOM;

    private long mThreadId = 0;

    public TinyalsaAudioRecord(int sampleRate, int channels, int format) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mFormat = format;
    }

    public void setHwVersion(int hw) {
        hw_version = hw;
    }

    public void setCallback(AudioCallback callback) {
        CALLBACK = callback;
    }

    public void startRecord() {
        if (audioOpen) {
            return;
        }
        mThreadId = nativeAudioOpen(mSampleRate, mChannels, mFormat, hw_version);
        audioOpen = true;
    }


    public int switchTo(int to) {
        return nativeSwitchTo(to, hw_version);
    }


    public void stopRecord() {
        if (!audioOpen) {
            return;
        }
        nativeAudioClose(mThreadId);
        audioOpen = false;
        CALLBACK = null;
    }

    private native long nativeAudioOpen(int sampleRate, int channelConfig, int audioFormat, int hw_version);

    private native int nativeAudioClose(long id);

    private native int nativeSwitchTo(int to, int hw_version);

    private native int nativeAudioMixingSwitchTo(int to, int onoff);


    static {
        System.loadLibrary("tinyalsa-api-lib");
    }

}
