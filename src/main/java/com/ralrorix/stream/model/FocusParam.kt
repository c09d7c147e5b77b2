/*
 * Focus request on a stream, with a point, an area size and an optional OnAutoFocus callback.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.ICamera
import com.ralrorix.stream.Stream

class FocusParam(val stream: Stream, val x:Float, val y:Float,val w:Int, val h:Int,val callback: ICamera.OnAutoFocus?)
