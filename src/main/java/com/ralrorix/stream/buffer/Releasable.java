/*
 * Single-method contract for objects that free resources through release().
 */
package com.ralrorix.stream.buffer;

public interface Releasable {
    //释放
    void release();
}
