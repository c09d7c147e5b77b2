/*
 * Appends timestamped lines to device.log through one static RandomAccessFile that stays open
 * between calls. Past 2 MB the file is copied to device1.log, replacing the older copy, then
 * deleted and reopened empty. writeLog is synchronized, so threads share the handle one at a time.
 */
package tv.ralrorix.lib.log;

import com.ralrorix.stream.utils.log.Common;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 描述：写入设备状态的日志类
 */

public final class DeviceLog {
    private DeviceLog() {
    }

    private static RandomAccessFile file;

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; the check runs before each write, so the file can pass
     * this by one line.
     */
    private static final long MAX_SIZE = 2 * 1024 * 1024;

    public static synchronized void writeLog(String content) {
        //文件夹不存在则创建文件夹
        File f = new File(LogConfig.PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            if (file == null) {
                file = new RandomAccessFile(LogConfig.PATH + LogConfig.DEVICE_LOG, "rw");
            }
            //如果大小已经超过阈值则保存到device1.log
            if (file.length() > MAX_SIZE) {
                FileUtils.fileCopy(LogConfig.PATH + LogConfig.DEVICE_LOG, LogConfig.PATH + LogConfig.DEVICE_LOG1);
                file.close();
                new File(LogConfig.PATH + LogConfig.DEVICE_LOG).delete();
                file = new RandomAccessFile(LogConfig.PATH + LogConfig.DEVICE_LOG, "rw");
            }
            // Seeking to the current length makes each write append instead of overwriting from
            // the start.
            file.seek(file.length());
            String time = Common.getNowTime();
            file.write((time + " : " + content + "\r\n").getBytes());
        } catch (FileNotFoundException e) {
            // Clearing the handle on failure makes the next call reopen the file; the line that
            // failed is dropped.
            file = null;
        } catch (IOException e) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

}
