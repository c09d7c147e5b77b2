/*
 * Marks a function as a subscriber that stays visible at runtime, with a thread mode that defaults
 * to POSTING.
 */
package com.ralrorix.yunxibus

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscribe(val threadMode: ThreadMode = ThreadMode.POSTING)
