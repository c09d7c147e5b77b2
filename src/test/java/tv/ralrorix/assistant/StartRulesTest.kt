package tv.ralrorix.assistant

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil

/** The rules under the start and account screens. */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {

    @Test
    fun phoneNumbers() {
        assertEquals(listOf(true, true, false, false, false, false),
            listOf("13800000001", "19912345678", "12800000001", "1380000000", "138000000011", "2380000000a").map { CommonUtils.isPhoneNumber(it) })
    }

    @Test
    fun fastDoubleClickGuard() {
        // the guard reads the wall clock
        Thread.sleep(600)
        val taps = ArrayList<Boolean>()
        taps += UiUtil.isFastDoubleClick()          // a first tap
        Thread.sleep(100)
        taps += UiUtil.isFastDoubleClick           // 100 ms later: a double click (the property form shares the clock)
        Thread.sleep(500)
        taps += UiUtil.isFastDoubleClick()          // 600 ms after the first tap: a new tap
        assertEquals(listOf(false, true, false), taps)
    }
}
