/*
 * Holds the shared log file names, the directory they are created in, and numeric log levels
 * ordered from VERBOSE 0 to ASSERT 5.
 */
package com.ralrorix.stream.utils.log;

/**
 * 
 * <p>
 * 日志控制班类
 * </p>
 * 

 */
public final class LogConfig {

	private LogConfig() {

	}

	public static final String INFO_LOG = "info.log";
	
	public static final String INFO_LOG1 = "info1.log";
	
	public static final String DEVICE_LOG = "device.log";
	
	public static final String DEVICE_LOG1 = "device1.log";
	
	public static final String ERROR_LOG = "error.log";
	
	public static final String ERROR_LOG1 = "error1.log";

	/**
	 * Ends with a slash because the writers append file names by plain concatenation, giving
	 * sdcard/ralrorix/log/info.log, for example.
	 */
	public static final String PATH = "sdcard/ralrorix/log/";
	
	public static final int VERBOSE = 0;
	
	public static final int DEBUG = 1;
	
	public static final int INFO = 2;
	
	public static final int WARN = 3;
	
	public static final int ERROR = 4;
	
	public static final int ASSERT = 5;
	
	public static final int LOG_LEVEL = ERROR;
	

}
