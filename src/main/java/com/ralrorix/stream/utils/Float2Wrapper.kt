/*
 * Holds two read-only Float values, a and b, as one object.
 */
package com.ralrorix.stream.utils

class Float2Wrapper(val a:Float, val b:Float)
