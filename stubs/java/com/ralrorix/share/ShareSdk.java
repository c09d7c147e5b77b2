// Stand-in for the maker's share SDK (com.ralrorix.share, not served anywhere): a plain share service.
// It hands the title and link to Android's share sheet in place of the platform's app (0 WeChat
// friend, 1 WeChat moments, 2 QQ friend, 3 Weibo) and reports the result through OnShareListener.
package com.ralrorix.share;

import android.app.Activity;
import android.content.Intent;

public class ShareSdk {

    public interface OnShareListener {
        void onStart(int platform);

        void onResult(int platform);

        void onError(int platform, String msg);

        void onCancel(int platform);
    }

    public static void shareTo(Activity activity, int platform, String title, String text, String url, String imageUrl, OnShareListener listener) {
        listener.onStart(platform);
        if (activity == null || url == null) {
            listener.onError(platform, "nothing to share");
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + url);
        activity.startActivity(Intent.createChooser(send, title));
        listener.onResult(platform);
    }
}
