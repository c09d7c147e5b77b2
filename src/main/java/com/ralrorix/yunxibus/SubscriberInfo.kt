/*
 * Turns a class's SubscriberMethodInfo entries into SubscriberMethod objects by looking up each
 * declared Method by its name and event parameter type. getSubscriberMethods builds the array on
 * its first call and caches it, so later calls return the same array.
 */
package com.ralrorix.yunxibus

import java.lang.reflect.Method

class SubscriberInfo(val subscriberClass: Class<*>, private val subscriberMethodInfos: Array<SubscriberMethodInfo>) {

    private var subscriberMethods: Array<SubscriberMethod>? = null


    private fun createSubscriberMethod(methodName: String,

                                   eventType: Class<*>?, threadMode: ThreadMode): SubscriberMethod {
        try {
            val method: Method
            // A null event type selects a no-argument method. getDeclaredMethod only finds methods
            // declared on the class itself, not inherited ones, and a miss becomes a
            // RuntimeException.
            if (eventType == null) {
                method = subscriberClass.getDeclaredMethod(methodName)
            } else {
                method = subscriberClass.getDeclaredMethod(methodName, eventType)
            }
            return SubscriberMethod(method, eventType, threadMode)
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not find subscriber method in " + subscriberClass
                    + ". Maybe a missing ProGuard rule?")
        }
    }
 /**
  * Synchronized so that concurrent first calls build the cached array only once.
  */
 @Synchronized fun getSubscriberMethods(): Array<SubscriberMethod>
   {

       if (subscriberMethods != null) {
           return subscriberMethods!!
       } else {
           val methods = java.util.ArrayList<SubscriberMethod>()
           for (info in subscriberMethodInfos)
           {
               methods.add( createSubscriberMethod(info.methodName, info.eventType, info.threadMode) )
           }
           subscriberMethods=methods.toTypedArray()
           return subscriberMethods!!

       }

   }
}
