package com.ralrorix.stream;

import com.ralrorix.stream.buffer.ShareableByteBuffer;

/**
 * allocate can return null, so callers must handle a missing buffer.
 */
public interface IAllocator {
    int getAllocateSize();

    void initAllocate(int size);

    ShareableByteBuffer allocate();
}
