/*
 * Appends messages to error.log under LogConfig.PATH, each line holding Common.getNowTime(),
 * Common.generateTag(), a ### separator and the message. It follows DeviceLog's pattern: a lazily
 * opened static RandomAccessFile, rollover to error1.log past 2,097,152 bytes, and a static
 * synchronized method serializing writers.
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
public final class ErrorLog {

	private static RandomAccessFile file = null;

	private static final long MAX_SIZE = 1024 * 1024 * 2;


	private ErrorLog() {

	}

	public static synchronized void writeLog(String log) {
		File logFile = new File(LogConfig.PATH);
		if (!logFile.exists()) {
			logFile.mkdirs();
		}
		try {
			if (file == null) {
				file = new RandomAccessFile(LogConfig.PATH + LogConfig.ERROR_LOG,
						"rw");
			}
			if (file.length() > MAX_SIZE) {
				FileUtils.fileCopy(LogConfig.PATH + LogConfig.ERROR_LOG,
						LogConfig.PATH + LogConfig.ERROR_LOG1);
				file.close();
				new File(LogConfig.PATH + LogConfig.ERROR_LOG).delete();
				file = new RandomAccessFile(LogConfig.PATH + LogConfig.ERROR_LOG,
						"rw");
			}

			file.seek(file.length());
			String time = Common.getNowTime();

			file.write((time + " :    " + Common.generateTag() 
					+ "   ###       "+ log+"\r\n").getBytes());
		
		} catch (FileNotFoundException e) {
			// Leaving the field null makes the next call retry the open, so one failed open does
			// not stop later logging.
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
