/*
 * Filter carrying an integer beauty level for an optional view.
 */
package com.ralrorix.stream.model

class BeautyFilter(view: View?, val beauty: Int) : Filter(view)
