// Stand-in for Tencent MTA's StatService (analytics), which no reachable registry serves:
// events are accepted and not reported anywhere.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {
    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
