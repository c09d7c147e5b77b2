/*
 * View subclass pairing a main Stream with a StreamScene kept as pip.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class PipStreamScene(val main: Stream, val pip: StreamScene) : View() {
}
