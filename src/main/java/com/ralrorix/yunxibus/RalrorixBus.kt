/*
 * Calls subscriber methods by name through per-module indexes. A module's SubscriberInfoIndex must
 * be registered with addIndex first. Dispatch then fetches the SubscriberInfo for the target's
 * class and uses reflection to invoke each of its methods whose name equals the event id.
 */
package com.ralrorix.yunxibus

object RalrorixBus {

    private val subscriberInfoIndexes = HashMap<String, SubscriberInfoIndex>()

    /**
     * Replaces any index already stored under the same module and returns the bus so calls can be
     * chained.
     */
    fun addIndex(module: String, index: SubscriberInfoIndex): RalrorixBus
    {
        if(subscriberInfoIndexes.containsKey(module))
        {
            subscriberInfoIndexes.remove(module)
        }
        subscriberInfoIndexes[module] = index

        return this
    }
    fun getSubscriberInfo(module: String, subscriberClass: Class<*>): SubscriberInfo? {
        return getSubscribers(module)?.getSubscriberInfo(subscriberClass)
    }

    private fun getSubscribers(module: String): SubscriberInfoIndex? {
        return subscriberInfoIndexes[module]
    }

    /**
     * Returns null when the module has no index, when the class has no info, or when no method
     * matches. When several methods match, as with overloads, each one is invoked in list order
     * and the last result is kept. A null event calls the method with no arguments.
     */
    fun findAndInvokeAllSubscribers(module: String,obj: Any, eventId: String,event:Any?): Any?
    {
        if(getSubscribers(module)!=null)
        {
            var result: Any? = null
            val subscriberInfo = getSubscribers(module)!!.getSubscriberInfo(obj.javaClass)
            if(subscriberInfo==null)
            {
               println( "not found subscribe module : $module class ${obj.javaClass.name} event $eventId")
            }
            if (subscriberInfo!=null)
            {
                val methodList=subscriberInfo.getSubscriberMethods()

                val invokeMethodList= ArrayList<SubscriberMethod> ()

                for (method:SubscriberMethod in methodList)
                {
                    if(method.method.name==eventId)
                        invokeMethodList.add(method)
                }
                for (method:SubscriberMethod in invokeMethodList)
                {
                    if(event==null)
                    {
                        result = method.method.invoke(obj)
                    }else
                    {
                        result = method.method.invoke(obj,event)
                    }

                }
            }

            return result
        }
        return null
    }

}
