/*
 * Signal source notification made of an int type from five companion constants. Depending on the
 * constructor, it also carries either a flag or a signal object with its list position.
 */
package tv.ralrorix.lib.event

/**
 * 信号源相关的通知
 */
class SignalSourceEvent {

    var type: Int
    /**
     * Stays false unless the two-argument constructor sets it.
     */
    var flag: Boolean = false
    var signal: Any? = null
    /**
     * Stays 0, and signal stays null, unless the three-argument constructor is used.
     */
    var position = 0

    constructor(type: Int, flag: Boolean) {
        this.type = type
        this.flag = flag
    }

    constructor(type: Int, signal: Any, position: Int) {
        this.type = type
        this.signal = signal
        this.position = position
    }

    constructor(type: Int) {
        this.type = type
    }

    companion object {
        val SIGNAL_SOURCE: Int = 1;
        val SIGNAL_LIVE: Int = 2;
        val SIGNAL_SOURCE_CHOICE: Int = 3;
        val SIGNAL_LIVE_CHOICE: Int = 4;
        val SIGNAL_SELECTED: Int = 5;
    }
}
