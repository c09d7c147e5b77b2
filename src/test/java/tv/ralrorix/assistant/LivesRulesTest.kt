package tv.ralrorix.assistant

import org.junit.Assert.assertEquals
import org.junit.Test
import tv.ralrorix.assistant.utils.RegexUtil

/** The rule under creating a live (the other rules of the main screen, paging and the row that comes back, are in LivesJobs). */
class LivesRulesTest {

    @Test
    fun liveNameRule() {
        assertEquals(listOf(true, true, true, false, false, false, false),
            listOf("晚会 live 1", "a", "x".repeat(30), "", "   ", "x".repeat(31), "live@home").map { RegexUtil.isLivename(it) })
    }
}
