/*
 * Runs USB audio capture on its own looper thread. Public calls post message codes to UacHandler,
 * which runs the start, stop and release steps in order on that thread. Codes posted before the
 * looper exists wait in delayRequests, so the thread must be started for any of them to run.
 * Starting asks UsbMonitor for a device, and UacCallback then creates, connects and starts the
 * native instance kept in mNativePtr.
 */
package tv.ralrorix.usbaudio;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UacAudio extends HandlerThread {

    static {
        // Loaded when the class is first initialized; a missing library throws
        // UnsatisfiedLinkError at that point.
        System.loadLibrary("usb_100");
        System.loadLibrary("UACAudio");
        System.loadLibrary("uac");
    }

    /**
     * 0 before creation, the nativeCreate result while live, -1 after a successful nativeRelease;
     * only positive values count as live.
     */
    private long mNativePtr;

    private WeakReference<Context> weakReference;

    private static final int STATE_UNITLIZED = -1;
    private static final int STATE_INITLIZED = 0;
    private static final int STATE_CAPTURING = 1;
    private static final int STATE_STOPPING = 2;
    private static final int STATE_RELEASED = 3;

    private static final int MSG_START_STREAM = 1;
    private static final int MSG_STOP_STREAM = 2;
    private static final int MSG_RELEASE = 4;

    /**
     * Only STATE_UNITLIZED, STATE_CAPTURING and STATE_RELEASED are ever assigned; it blocks
     * repeated starts and allows release only while capturing.
     */
    private int runningStatus;
    private Handler handler;
    private boolean isPlay;
    private UsbMonitor usbMonitor;
    private ArrayList<Integer> delayRequests;
    private IUacFrameCallback iUacFrameCallback;

    public UacAudio(Context context) {
        super("UacAudioThread");
        isPlay = false;
        delayRequests = new ArrayList<>();
        this.weakReference = new WeakReference<>(context);
        runningStatus = STATE_UNITLIZED;
    }

    public void startStream(IUacFrameCallback iUacFrameCallback) {
        if (runningStatus == STATE_CAPTURING) {
            return;
        }
        // Stored before posting, so the handler thread can hand it to native code once a device is
        // found.
        this.iUacFrameCallback = iUacFrameCallback;
        sendMessage(MSG_START_STREAM);
    }

    private void stopStream() {
        sendMessage(MSG_STOP_STREAM);
    }

    private void sendMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        } else {
            delayRequests.add(what);
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new UacHandler(this);
        // Replays the early codes in call order, then clears the list so none is sent twice.
        for (Integer item : delayRequests) {
            handler.sendEmptyMessage(item);
        }
        delayRequests.clear();
    }

    /**
     * Marks capturing before the context check, so a lost context still blocks later starts. For a
     * device that already has permission, UacCallback runs during this call; for a granted prompt
     * it runs later from the broadcast.
     */
    private void doStartStream() {
        runningStatus = STATE_CAPTURING;

        if (weakReference == null) {
            return;
        }
        Context context = weakReference.get();
        if (context == null) {
            return;
        }
        usbMonitor = new UsbMonitor();
        uacCallback = new UacCallback();
        usbMonitor.requsetUsbPermission(context, uacCallback);
    }

    private UacCallback uacCallback = null;

    /**
     * 暂停播放
     */
    public void stopPlay() {
        isPlay = false;
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        isPlay = true;
    }

    /**
     * Returns -1 with no effect if the context is gone or capture never started. Otherwise the
     * handler runs stop, stop, release in that order; the second stop finds mNativePtr at -1 and
     * returns early.
     */
    public int release() {
        if (weakReference == null) {
            return -1;
        }
        Context context = weakReference.get();
        if (context == null) {
            return -1;
        }
        if (runningStatus != STATE_CAPTURING) {
            return -1;
        }
        runningStatus = STATE_RELEASED;
        stopStream();
        sendMessage(MSG_STOP_STREAM);
        sendMessage(MSG_RELEASE);
        Log.d("uacAudio", "send MSG_RELEASE");
        return 0;
    }

    /**
     * On success the handle becomes -1, so a repeat returns -1, and both callbacks are dropped; a
     * non-zero nativeRelease result leaves them in place.
     */
    private int doStopStream() {
        if (mNativePtr <= 0) {
            return -1;
        }
        if (nativeRelease(mNativePtr) == 0) {
            mNativePtr = -1;
            if (uacCallback != null) {
                uacCallback = null;
            }
            iUacFrameCallback = null;
            Log.d("uacAudio", "uac native  release  success .");
        } else {
            return -1;
        }
        return 0;
    }

    private static native int nativeConnect(long id, int venderId, int productId, int fileDescriptor,
                                            int busNum, int devAddr, String usbfs);

    private static native long nativeCreate();

    private static native int nativeRelease(long id);

    private static native int nativeSetFrameCallback(long mNativePtr, IUacFrameCallback callback);

    private static native int nativeStartStream(long id);

    private static native int nativeStopStream(long id);

    int count = 0;
    int bagTotal = 12;
    byte[] array = null;

    class UacCallback implements Callback {

        @Override
        public void onUsbDeviceFound(UsbMonitor.UsbControlBlock ctrlBlock) {
            Log.d("usbMonitor", "native connect . ");
            // Only the first reported device is connected; while a native instance is live, later
            // reports return at once.
            if (mNativePtr > 0) {
                return;
            }
            mNativePtr = nativeCreate();
            if (mNativePtr < 0) {
                return;
            }
            nativeConnect(mNativePtr, ctrlBlock.getVid(), ctrlBlock.getPid(),
                    ctrlBlock.getFd(), ctrlBlock.getmBusNum(), ctrlBlock.getmDevNum(),
                    ctrlBlock.getUsbFs());
            nativeStartStream(mNativePtr);

            // Set after the stream starts, and only if startStream was given a callback.
            if (iUacFrameCallback != null) {
                nativeSetFrameCallback(mNativePtr, iUacFrameCallback);
            }

        }

        @Override
        public void onUsbDeviceNotMatched() {

            if (iUacFrameCallback != null) {
                iUacFrameCallback.onDeviceMatchFailed();
            }
        }
    }

    /**
     * Holds UacAudio weakly, so queued messages don't keep it alive; messages arriving after it is
     * collected are dropped.
     */
    static class UacHandler extends Handler {

        WeakReference<UacAudio> mWeakReference;

        UacHandler(UacAudio uacAudio) {
            mWeakReference = new WeakReference<>(uacAudio);
        }

        @Override
        public void handleMessage(Message msg) {
            UacAudio audio = mWeakReference.get();
            if (audio == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START_STREAM:
                    audio.doStartStream();
                    break;

                case MSG_STOP_STREAM:
                    audio.doStopStream();
                    break;

                // quitSafely lets messages already queued run before the looper stops.
                case MSG_RELEASE:
                    if (audio.usbMonitor != null) {
                        audio.usbMonitor.release(audio.weakReference.get());
                        audio.usbMonitor = null;
                        Log.d("uacAudio", "usbMonitor.release");
                    }
                    audio.quitSafely();
                    break;

                default:
                    break;
            }
        }
    }
}
