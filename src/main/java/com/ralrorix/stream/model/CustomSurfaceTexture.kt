/*
 * Pairs a SurfaceTexture with an OnCustomViewSizeChanged listener for a custom view.
 */
package com.ralrorix.stream.model

import android.graphics.SurfaceTexture

import com.ralrorix.stream.RalrorixStreamer

class CustomSurfaceTexture(val surfaceTexture: SurfaceTexture, val listener: RalrorixStreamer.OnCustomViewSizeChanged)
