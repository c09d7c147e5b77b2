/*
 * Pairs a subscriber object with one of its methods. Equality requires the same object identity
 * and an equal SubscriberMethod, and active starts out true.
 */
package com.ralrorix.yunxibus

class Subscription(val subscriber: Any, val subscriberMethod: SubscriberMethod) {
     var active = true
    override fun equals(other: Any?): Boolean {
        if (other is Subscription) {
            val otherSubscription = other as Subscription?
            return subscriber === otherSubscription!!.subscriber && subscriberMethod == otherSubscription.subscriberMethod
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        return subscriber.hashCode() + subscriberMethod.hashCode()
    }

}
