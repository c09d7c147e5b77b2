/*
 * Registers a hand-built SubscriberInfoIndex for Subscriber under test.module and checks that
 * RalrorixBus calls methods by name and returns their results. A subscriber class with no entry,
 * or an unregistered module name, gets null and leaves recorded calls unchanged.
 */
package com.ralrorix.yunxibus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RalrorixBusTest {
    class Subscriber {
        val got = ArrayList<Any>()
        fun onName(name: String): String { got.add(name); return "seen $name" }
        fun onStop() { got.add("stop") }
    }

    private val index = object : SubscriberInfoIndex {
        // onStop's entry passes null where onName's passes String's class; onStop takes no
        // argument.
        val info = SubscriberInfo(Subscriber::class.java, arrayOf(
                SubscriberMethodInfo("onName", String::class.java, ThreadMode.POSTING),
                SubscriberMethodInfo("onStop", null)))
        override fun getSubscriberInfo(subscriberClass: Class<*>) = if (subscriberClass == Subscriber::class.java) info else null
    }

    @Test fun deliversByNameThroughTheIndex() {
        RalrorixBus.addIndex("test.module", index)
        val s = Subscriber()
        assertEquals("seen a", RalrorixBus.findAndInvokeAllSubscribers("test.module", s, "onName", "a"))
        RalrorixBus.findAndInvokeAllSubscribers("test.module", s, "onStop", null)
        assertEquals(listOf<Any>("a", "stop"), s.got)
        // The class of Any is not Subscriber's, so the index returns null for it.
        assertNull(RalrorixBus.findAndInvokeAllSubscribers("test.module", Any(), "onName", "b"))
        assertNull(RalrorixBus.findAndInvokeAllSubscribers("other.module", s, "onName", "c"))
        assertEquals(listOf<Any>("a", "stop"), s.got)
    }
}
