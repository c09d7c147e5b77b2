/*
 * Each filter instance takes FILTERID's current value as its id, and the counter then increases by
 * one.
 */
package com.ralrorix.stream.model

open class Filter constructor(val view: View?) {

    var surfaceId = 0

    companion object {
        var FILTERID = 0
    }

    val id: Int = FILTERID.also { FILTERID++ }
}
