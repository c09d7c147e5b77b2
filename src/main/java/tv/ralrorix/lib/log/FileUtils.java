/*
 * Copies one file over another; the three log writers use it to keep one backup of a log before
 * restarting it.
 */
package tv.ralrorix.lib.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 描述：将日志文件复制到对应的备份文件
 */

final class FileUtils {
    private FileUtils() {
    }

    /**
     * Any existing target is deleted and recreated first, then the whole source is moved channel
     * to channel from position 0. IOExceptions are printed, not thrown, so the caller cannot tell
     * whether the copy succeeded.
     */
    static void fileCopy(String from, String to) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            File outfile = new File(to);
            if (outfile.exists()) {
                outfile.delete();
            }
            outfile.createNewFile();

            fi = new FileInputStream(from);
            fo = new FileOutputStream(to);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            // transferTo hands bytes from one channel to the other, with no buffer managed in this
            // code.
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a stream also closes its channel, so the later channel closes have no
            // further effect.
            try {
                if (fi != null) {
                    fi.close();
                }
                if (in != null) {
                    in.close();
                }
                if (fo != null) {
                    fo.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
