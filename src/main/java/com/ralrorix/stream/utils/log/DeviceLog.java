/*
 * Appends each message, prefixed by Common.getNowTime(), as a line of device.log under
 * LogConfig.PATH. One RandomAccessFile stays open across calls in a static field, and the static
 * synchronized method keeps rotation and append from interleaving.
 */
package com.ralrorix.stream.utils.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 
 * <p>
 * 日志输出工具管理类
 * </p>
 * 

 */
public final class DeviceLog {
	


	private static RandomAccessFile file = null;

	private static final long MAX_SIZE = 1024 * 1024 * 2;


	private DeviceLog() {

	}

	public static synchronized void writeLog(String log) {
		File logFile = new File(LogConfig.PATH);
		if (!logFile.exists()) {
			logFile.mkdirs();
		}
		try {
			if (file == null) {
				file = new RandomAccessFile(LogConfig.PATH + LogConfig.DEVICE_LOG,
						"rw");
			}
			// The size is checked before appending, so the file can exceed 2,097,152 bytes by one
			// message. It is then copied over device1.log, and device.log is deleted and reopened
			// empty.
			if (file.length() > MAX_SIZE) {
				FileUtils.fileCopy(LogConfig.PATH + LogConfig.DEVICE_LOG,
						LogConfig.PATH + LogConfig.DEVICE_LOG1);
				file.close();
				new File(LogConfig.PATH + LogConfig.DEVICE_LOG).delete();
				file = new RandomAccessFile(LogConfig.PATH + LogConfig.DEVICE_LOG,
						"rw");
			}

			file.seek(file.length());
			String time = Common.getNowTime();

			file.write((time + " : " + log + "\r\n").getBytes());
		
		} catch (FileNotFoundException e) {
			file = null;
		} catch (IOException e) {
			if (file != null) {
				try {
					file.close();
				} catch (IOException ignored) {
				}
			}
			file = null;
		}
	}

}
