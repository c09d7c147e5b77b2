package tv.ralrorix.lib.entities.event

class SignalSourceEvent {
    var type = 0
    var signal: Any? = null //编码器或信源600序列号
    var position = 0 //当前选中的编码器或者信源的索引
    var flag = false

    /**
     * 建构一个轻量级event
     * @param type
     */
    constructor(type: Int) {
        this.type = type
    }

    /**
     * @param type
     * @param flag  是否需要刷新数据,真为需要刷新
     */
    constructor(type: Int, flag: Boolean) {
        // Type-only events keep flag false, so only this constructor can ask for a refresh.
        this.type = type
        this.flag = flag
    }

    /**
     * @param type
     * @param signal   信源或者编码器的相关信息(可以是远端设备的序列号)
     * @param position 信源在列表中的实际序号
     */
    constructor(type: Int, signal: Any, position: Int) {
        this.type = type
        this.signal = signal
        this.position = position
    }

    /**
     * These Int codes overlap other event classes, so receivers check the class first.
     */
    companion object {
        val SIGNAL_SOURCE = 1
        val SIGNAL_LIVE = 2
        val SIGNAL_SOURCE_CHOICE = 3
        val SIGNAL_LIVE_CHOICE = 4
        val SIGNAL_SELECTED = 5
    }
}
