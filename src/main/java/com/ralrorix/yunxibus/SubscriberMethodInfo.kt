/*
 * Names a subscriber method and its event type, where null means the method takes no parameter.
 */
package com.ralrorix.yunxibus

class SubscriberMethodInfo(val methodName: String, val eventType: Class<*>?,val threadMode: ThreadMode = ThreadMode.POSTING) {



}
