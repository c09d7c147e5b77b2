/*
 * Pairs a left and a right Stream with a mutable split rotation.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class MultiStreamScene(
    val left: Stream,
    val right: Stream,
    var splitRotation: Float
) : View()
