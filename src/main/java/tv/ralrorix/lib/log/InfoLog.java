/*
 * Records info-level lines in info.log in the same format as the error log: time, the tag from
 * Common.generateTag(), ### and the message. A static RandomAccessFile is opened on first use and
 * kept open, and writeLog is synchronized over it. Once the file has grown past 2 MB, it is copied
 * to info1.log, deleted and reopened empty before the new line goes in.
 */
package tv.ralrorix.lib.log;

import com.ralrorix.stream.utils.log.Common;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 描述：info日志输出工具，调用时机：正常运行时必要数据的记录，超过2M转存到info1.log
 */

public final class InfoLog {
    private InfoLog() {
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
                file = new RandomAccessFile(LogConfig.PATH + LogConfig.INFO_LOG, "rw");
            }
            //如果大小已经超过阈值则保存到info1.log
            if (file.length() > MAX_SIZE) {
                FileUtils.fileCopy(LogConfig.PATH + LogConfig.INFO_LOG, LogConfig.PATH + LogConfig.INFO_LOG1);
                file.close();
                new File(LogConfig.PATH + LogConfig.INFO_LOG).delete();
                file = new RandomAccessFile(LogConfig.PATH + LogConfig.INFO_LOG, "rw");
            }
            file.seek(file.length());
            String time = Common.getNowTime();
            // getBytes uses the platform default charset, so a non-ASCII message takes as many
            // bytes as that charset needs.
            file.write((time + " :    " + Common.generateTag() + "   ###       " + content + "\r\n").getBytes());
        } catch (FileNotFoundException e) {
            // If the folder or file cannot be opened, the handle stays null and the next call
            // tries again.
            file = null;
        } catch (IOException e) {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                    // 关闭失败时忽略，句柄仍会被重置
                }
            }
            file = null;
        }
    }
}
