/*
 * Traffic snapshot holding bps, fps, a dropped count and a drop rate.
 */
package com.ralrorix.stream.model

data class PublishTraffic(val bps: Int, val fps: Int, val dropCount: Int, val dropRate: Float) {
}
