package tv.ralrorix.lib.log;

public final class LogConfig {

    /**
     * Log priority constant: VERBOSE.
     */
    public final static int VERBOSE = 0;

    /**
     * Log priority constant: DEBUG.
     */
    public final static int DEBUG = 1;

    /**
     * Log priority constant: INFO.
     */
    public final static int INFO = 2;

    /**
     * Log priority constant: WARN.
     */
    public final static int WARN = 3;

    /**
     * Log priority constant: ERROR.
     */
    public final static int ERROR = 4;

    /**
     * Log priority constant: ASSERT.
     */
    public final static int ASSERT = 5;

    /**
     * Priorities rise from VERBOSE at 0 to ASSERT at 5, and LOG_LEVEL is set to ERROR, which is 4.
     */
    public final static int LOG_LEVEL = ERROR;

    /**
     * A relative path with no leading slash. File names are appended directly, so it must end with
     * a slash.
     */
    public static final String PATH = "sdcard/ralrorix/log/";
    public static final String INFO_LOG = "info.log";
    public static final String ERROR_LOG = "error.log";
    public static final String DEVICE_LOG = "device.log";

    /**
     * These are backup names that rotation overwrites once the matching log passes 2 MiB.
     */
    public static final String INFO_LOG1 = "info1.log";
    public static final String ERROR_LOG1 = "error1.log";
    public static final String DEVICE_LOG1 = "device1.log";

    /**
     * Don't let anyone instantiate this class.
     */
    private LogConfig() {
    }
}
