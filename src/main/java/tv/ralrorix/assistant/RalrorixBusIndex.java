/*
 * Maps each subscriber class to the list of its event-handler methods, giving for each a method
 * name, a parameter type and a ThreadMode, so the event bus library can look up a class's handlers
 * through this SubscriberInfoIndex. The static block fills the map once, through putIndex, when
 * the class is initialized. After that, getSubscriberInfo only reads it.
 */
package tv.ralrorix.assistant;

import com.ralrorix.yunxibus.SubscriberInfo;
import com.ralrorix.yunxibus.SubscriberInfoIndex;
import com.ralrorix.yunxibus.SubscriberMethodInfo;
import com.ralrorix.yunxibus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.ralrorix.assistant.activity.GreenScreenLiveActivity;
import tv.ralrorix.assistant.controller.PreViewController;
import tv.ralrorix.assistant.dialog.MarkBottomDialog;
import tv.ralrorix.assistant.model.PipGreenOverlay;

public class RalrorixBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class. It is written only during static initialization, and
     * Java class initialization makes the finished map visible to every thread that later uses the
     * class.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each SubscriberMethodInfo pairs a handler name with its parameter type and thread mode.
        // A name such as addStickerSelectPath that appears under several classes is registered
        // separately for each class.
        putIndex(new SubscriberInfo(MarkBottomDialog.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("addStickerSelectPath", String.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("updateStickerSelectPath", String.class, ThreadMode.POSTING),
        }));

        putIndex(new SubscriberInfo(GreenScreenLiveActivity.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("startIntentResult", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("delStickerSelectPath", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("removeCurrentOverlay", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("startIntentResultEdit", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("showMainUIScreen", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("editSticker", null, ThreadMode.POSTING),
        }));

        putIndex(new SubscriberInfo(PreViewController.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setCurrentViewCompleted", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("switchCamera", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("onCameraStarted", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("addSelectBgPath", ArrayList.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("editSettingGreen", PipGreenOverlay.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("addStickerSelectPath", String.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("delStickerSelectPath", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("removeCurrentOverlay", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("updateStickerSelectPath", String.class, ThreadMode.POSTING),
        }));

    }

    /**
     * Keys on info.getSubscriberClass(). A second putIndex for the same class would replace the
     * earlier entry rather than merge with it.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Class objects compare by identity, so a subclass of an indexed class, or any unlisted
        // class, gets null here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
