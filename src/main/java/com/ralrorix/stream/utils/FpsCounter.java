package com.ralrorix.stream.utils;

/**
 * Counts frames: fps over the window since the last reset, totalFps since creation.
 */
public class FpsCounter {
    private final long createTime = System.currentTimeMillis();
    private long windowStart = createTime;
    private long count = 0;
    private long totalCount = 0;
    private float fps = 0f;
    private float totalFps = 0f;

    public synchronized void count() {
        count++;
        totalCount++;
    }

    public synchronized void update() {
        long now = System.currentTimeMillis();
        if (now > windowStart) {
            fps = count * 1000f / (now - windowStart);
        }
        if (now > createTime) {
            totalFps = totalCount * 1000f / (now - createTime);
        }
    }

    public synchronized void reset() {
        count = 0;
        windowStart = System.currentTimeMillis();
    }

    public synchronized float getFps() {
        return fps;
    }

    public synchronized float getTotalFps() {
        return totalFps;
    }
}
