/*
 * Exposes a module's Android Handler and whether it accepts a given event name.
 */
package com.ralrorix.stream.message;

import android.os.Handler;

public interface IMessageHandler {
    Handler getModuleHandler();

    boolean isMessageCouldHandle(String event);
}
