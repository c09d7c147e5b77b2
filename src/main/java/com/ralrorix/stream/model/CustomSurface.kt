/*
 * Pairs a stream with its custom surface texture wrapper.
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.Stream

class CustomSurface(val stream: Stream, val surfaceTexture: CustomSurfaceTexture)
