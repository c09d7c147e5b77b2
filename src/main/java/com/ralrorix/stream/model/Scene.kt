/*
 * Holds the stream scene type code, 0, as a plain val in the companion object.
 */
package com.ralrorix.stream.model

class Scene {
    companion object {
        val SCENE_TYPE_STREAM = 0
    }
}
