/*
 * View subclass pairing a main Bitmap with a StreamScene kept as pip.
 */
package com.ralrorix.stream.model

import android.graphics.Bitmap

class PipImageScene(val main: Bitmap, val pip: StreamScene) : View() {
}
