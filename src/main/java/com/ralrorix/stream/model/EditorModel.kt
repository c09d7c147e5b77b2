/*
 * Pairs an option code with an optional view and an optional filter, which defaults to null.
 */
package com.ralrorix.stream.model

class EditorModel(val option: Int, val view: View?, val filter: Filter? = null)
