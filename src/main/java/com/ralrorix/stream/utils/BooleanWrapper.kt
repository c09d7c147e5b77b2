/*
 * Holds a single read-only Boolean value inside an object.
 */
package com.ralrorix.stream.utils

class BooleanWrapper(val value: Boolean)
