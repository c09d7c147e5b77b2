/*
 * Wraps a reflected subscriber method together with its event type and thread mode. Equality
 * compares a lazily built key string made of the declaring class, method name and event type name,
 * while hashCode uses the Method's own hash.
 */
package com.ralrorix.yunxibus

import java.lang.reflect.Method

class SubscriberMethod(val method: Method, val eventType: Class<*>?, val threadMode: ThreadMode) {

    /** Used for efficient comparison */
    var methodString: String? = null

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        } else if (other is SubscriberMethod) {
            checkMethodString()
            val otherSubscriberMethod = (other as SubscriberMethod?)!!
            otherSubscriberMethod.checkMethodString()
            return methodString == otherSubscriberMethod.methodString
        } else {
            return false
        }
    }

    @Synchronized
    private fun checkMethodString() {
        // Built only once. With a null event type the key ends in "(null", as in "a.B#onX(null".
        if (methodString == null) {
            // Key of the form "DeclaringClass#methodName(EventType"
            val builder = StringBuilder(64)
            val declaringClass = method.declaringClass
            builder.append(declaringClass.name)
            builder.append('#').append(method.name)
            builder.append('(').append(eventType?.name)
            methodString = builder.toString()
        }
    }

    override fun hashCode(): Int {
        return method.hashCode()
    }
}
