/*
 * Counts consecutive true states and signals once the run exceeds a limit, which is raised to 1 if
 * smaller.
 */
package tv.ralrorix.assistant.utils

class Repeater(maxRepeatTimes: Int) {
    private var maxRepeatTimes = 1
    private var curTimes = 0

    init {
        if (maxRepeatTimes > 1) {
            this.maxRepeatTimes = maxRepeatTimes
        }
    }

    /**
     * A false resets the run. A run of trues fires on the call after maxRepeatTimes, then
     * restarts, so with a limit of 3, four trues return false, false, false, true.
     */
    fun reach(state: Boolean): Boolean {
        if (!state) {
            curTimes = 0
        }
        curTimes += if(state) 1 else 0
        if (curTimes > maxRepeatTimes) {
            curTimes = 0
            return true
        }
        return false
    }
}
