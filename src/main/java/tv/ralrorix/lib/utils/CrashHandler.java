/*
 * Installs one shared instance as the process's default uncaught-exception handler and keeps the
 * handler it replaced. On a crash it logs the trace, records the crash, and then passes the
 * exception to the handler it replaced.
 */
package tv.ralrorix.lib.utils;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import tv.ralrorix.lib.log.ErrorLog;

/**
 * Writes an uncaught exception to the error log and marks the crash in EnvironmentUtils, then
 * hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Class<?> mAppClass;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Class<?> appClass) {
        mAppClass = appClass;
        // A repeated init only updates mAppClass; saving this as its own predecessor would make
        // uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        Log.e("CrashHandler", mAppClass.getSimpleName() + " crashed in " + thread.getName(), e);
        ErrorLog.writeLog(trace.toString());
        EnvironmentUtils.INSTANCE.setCrashed(true);
        // Passing the exception on lets the replaced handler finish the crash as it would have
        // without this one.
        if (mDefaultHandler != null) mDefaultHandler.uncaughtException(thread, e);
    }
}
