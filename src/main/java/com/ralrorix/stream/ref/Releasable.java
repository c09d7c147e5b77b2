/*
 * Single-method contract for objects freed through release().
 */
package com.ralrorix.stream.ref;

public interface Releasable { void release(); }
