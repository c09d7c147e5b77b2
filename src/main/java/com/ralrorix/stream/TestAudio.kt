/*
 * Singleton whose only function, testLineIn, has an empty body.
 */
package com.ralrorix.stream

object TestAudio {
    fun testLineIn() {
    }
}
