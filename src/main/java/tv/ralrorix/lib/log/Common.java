package tv.ralrorix.lib.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps and caller tags for the log files.
 */
public final class Common {
    private Common() {
    }

    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * "Class.method(line)" of the code that called the log writer.
     */
    public static String generateTag() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0 getStackTrace, 1 generateTag, 2 the log writer, 3 its caller
        StackTraceElement caller = stack[Math.min(3, stack.length - 1)];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + "(" + caller.getLineNumber() + ")";
    }
}
