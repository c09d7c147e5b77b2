/*
 * Copies one file to another through FileChannel.transferTo, which the log classes use to keep the
 * previous log when they roll it over.
 */
package com.ralrorix.stream.utils.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class FileUtils {

	private FileUtils() {

	}

	/**
	 * Any existing copy is deleted and recreated empty, then the source is transferred in a single
	 * transferTo call starting at offset 0. IOExceptions are printed and never reach the caller.
	 */
	static void fileCopy(String orignPath, String copyPath) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			File cpFile = new File(copyPath);
			if (cpFile.exists()) {
				cpFile.delete();
			}
			cpFile.createNewFile();
			in = new FileInputStream(orignPath);
			out = new FileOutputStream(copyPath);
			inChannel = in.getChannel();
			outChannel = out.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// only close what was actually opened before a failure
				if (in != null) {
					in.close();
				}
				if (inChannel != null) {
					inChannel.close();
				}
				if (out != null) {
					out.close();
				}
				if (outChannel != null) {
					outChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
