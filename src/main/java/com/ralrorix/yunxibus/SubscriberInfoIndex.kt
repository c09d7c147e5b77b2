package com.ralrorix.yunxibus

/**
 * Maps a subscriber class to its SubscriberInfo, or to null when it has none.
 */
interface SubscriberInfoIndex {

    fun getSubscriberInfo(subscriberClass: Class<*>): SubscriberInfo?
}
