/*
 * Checks FpsCounter's window and total rates around a reset. Also checks that a pooled
 * ShareableByteBuffer counts its holders: clone returns the same object, and the pool hands it out
 * again only after every holder has released it.
 */
package com.ralrorix.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrorix.stream.buffer.ByteBufferAllocator;
import com.ralrorix.stream.buffer.ShareableByteBuffer;
import com.ralrorix.stream.buffer.SynchronizedPool;
import com.ralrorix.stream.utils.FpsCounter;

import org.junit.Test;

/**
 * Frame-rate counting that every module reports with, and the buffer pool the audio packets
 * travel in.
 */
public class EngineRulesTest {

    @Test
    public void fpsCountsTheWindowSinceResetAndTotalSinceStart() throws InterruptedException {
        FpsCounter counter = new FpsCounter();
        for (int i = 0; i < 10; i++) counter.count();
        Thread.sleep(100);
        counter.update();
        // Ten counts over at least 100 ms cannot exceed 100 per second, and the count is not zero.
        assertTrue(counter.getFps() > 0f && counter.getFps() <= 100f);
        assertTrue(counter.getTotalFps() > 0f && counter.getTotalFps() <= 100f);

        counter.reset();
        counter.update();
        assertEquals(0f, counter.getFps(), 0f);
        assertTrue("the total keeps the frames before the reset", counter.getTotalFps() > 0f);
    }

    @Test
    public void pooledBufferComesBackOnlyWhenItsLastHolderReleases() {
        SynchronizedPool<ShareableByteBuffer> pool = new SynchronizedPool<>(new ByteBufferAllocator(16, true), Integer.MAX_VALUE);
        ShareableByteBuffer first = pool.allocate();
        ShareableByteBuffer clone = first.clone();
        // A clone is the same object, and it adds a holder that must release too.
        assertSame("a clone shares the buffer", first, clone);

        ShareableByteBuffer second = pool.allocate();
        assertNotSame("a held buffer is not handed out again", first, second);

        first.getData(true);
        first.release();
        // One holder, the clone, remains, so the pool hands out a different buffer.
        assertNotSame(first, pool.allocate());
        clone.release();
        // The last release returns the buffer, and the next allocate reuses it.
        assertSame("recycled once released", first, pool.allocate());
    }
}
