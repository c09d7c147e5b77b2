/*
 * Log helpers: a millisecond time stamp and a tag taken from the current thread's stack.
 */
package com.ralrorix.stream.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamp and caller tag for the log files.
 */
public final class Common {

    private Common() {
    }

    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * The writer's caller, as "Class.method(L:line)".
     */
    public static String generateTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // A stack shorter than four frames falls back to its last frame instead of overrunning.
        StackTraceElement caller = trace[Math.min(3, trace.length - 1)];
        String className = caller.getClassName();
        // Drops the package, so com.x.Foo becomes Foo; a name without a dot stays whole, as
        // lastIndexOf gives -1.
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }
}
