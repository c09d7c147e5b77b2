/*
 * Holds one video's id, path, title, duration, creation time and thumbnail; the class has only
 * setters, so values are written here but not read back through it.
 */
package tv.ralrorix.lib.loader;

import android.graphics.Bitmap;

/**
 * A video found by VideoSercher.
 */
public class VideoBean {
    private int id;
    private String path;
    private String title;
    private int duration;
    private String createTime;
    /**
     * Holding the Bitmap keeps its pixels in memory as long as the bean is reachable.
     */
    private Bitmap thum;

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setThum(Bitmap thum) {
        this.thum = thum;
    }
}
