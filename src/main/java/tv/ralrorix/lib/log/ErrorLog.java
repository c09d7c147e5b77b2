/*
 * Writes error-level lines to error.log through a static RandomAccessFile kept open between calls
 * and guarded by the class lock. Each line holds the current time, the tag from
 * Common.generateTag() and the message. Past 2 MB the file is copied to error1.log, overwriting
 * the old copy, and restarted empty.
 */
package tv.ralrorix.lib.log;

import com.ralrorix.stream.utils.log.Common;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 描述：Error级别日志写入工具，调用时机，Error级别报错的代码加上
 */

public final class ErrorLog {
    private ErrorLog() {
    }

    private static RandomAccessFile file;

    private static final long MAX_SIZE = 2 * 1024 * 1024;

    public static synchronized void writeLog(String content) {
        //文件夹不存在则创建文件夹
        File f = new File(LogConfig.PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            if (file == null) {
                file = new RandomAccessFile(LogConfig.PATH + LogConfig.ERROR_LOG, "rw");
            }
            //如果大小已经超过阈值则保存到error1.log
            if (file.length() > MAX_SIZE) {
                FileUtils.fileCopy(LogConfig.PATH + LogConfig.ERROR_LOG, LogConfig.PATH + LogConfig.ERROR_LOG1);
                file.close();
                new File(LogConfig.PATH + LogConfig.ERROR_LOG).delete();
                file = new RandomAccessFile(LogConfig.PATH + LogConfig.ERROR_LOG, "rw");
            }
            file.seek(file.length());
            String time = Common.getNowTime();
            file.write((time + " :    " + Common.generateTag() + "   ###       " + content + "\r\n").getBytes());
        } catch (FileNotFoundException e) {
            file = null;
        } catch (IOException e) {
            // On an I/O failure the handle is closed if open and then cleared, so the next call
            // opens the file afresh; this line is lost.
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
