/*
 * Appends messages to info.log under LogConfig.PATH, each line holding Common.getNowTime(),
 * Common.generateTag(), a ### separator and the message. Like ErrorLog, it keeps one lazily opened
 * static RandomAccessFile and rolls the file over to info1.log once it passes 2,097,152 bytes.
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
public final class InfoLog {
	




	private static RandomAccessFile file = null;

	private static final long MAX_SIZE = 1024 * 1024 * 2;


	private InfoLog() {

	}

	public static synchronized void writeLog(String log) {
		File logFile = new File(LogConfig.PATH);
		if (!logFile.exists()) {
			logFile.mkdirs();
		}
		try {
			if (file == null) {
				file = new RandomAccessFile(LogConfig.PATH + LogConfig.INFO_LOG,
						"rw");
			}
			if (file.length() > MAX_SIZE) {
				FileUtils.fileCopy(LogConfig.PATH + LogConfig.INFO_LOG,
						LogConfig.PATH + LogConfig.INFO_LOG1);
				file.close();
				new File(LogConfig.PATH + LogConfig.INFO_LOG).delete();
				file = new RandomAccessFile(LogConfig.PATH + LogConfig.INFO_LOG,
						"rw");
			}

			file.seek(file.length());
			String time = Common.getNowTime();

			file.write((time + " :    " + Common.generateTag() 
					+ "   ###       "+ log+"\r\n").getBytes());
		
		} catch (FileNotFoundException e) {
			file = null;
		} catch (IOException e) {
			// On a seek or write failure the handle is closed and dropped, so the next call
			// reopens info.log and seeks to its end again.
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
