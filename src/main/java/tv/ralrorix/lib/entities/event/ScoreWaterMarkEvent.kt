/*
 * Carries one scoreboard or timer command. type holds a companion code, and each constructor sets
 * at most one of min_sec_sco or isMinute, so the other keeps its default of 0 or true.
 */
package tv.ralrorix.lib.entities.event

/**
 * 由计分板水印触发的Event
 */
class ScoreWaterMarkEvent {
    /**
     * 事件类型 处理逻辑依据事件类型在相关位置实现
     */
    var type = 0

    /**
     * 根据minute变量,min_sec_sco可设置为0,1,2分别表示:Home分,比分,Visiting分或者:分,.,秒
     * minute为真时,0表示加减1分钟,1表示加减固定3分钟,2表示加减固定10分钟
     * minute为非时,0表示加减1秒,1表示加减固定5秒,2表示加减固定10秒
     * 时间加减时同时修改比分板中的时间以及停表的记录时间
     */
    var min_sec_sco: Int? = 0

    /**
     * 时间加减累加标识
     */
    var isMinute: Boolean? = true

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, min_sec_sco: Int) {
        this.type = type
        this.min_sec_sco = min_sec_sco
    }

    /**
     * isMinute is nullable, yet its default and this constructor only ever store non-null values.
     */
    constructor(type: Int, isMinute: Boolean) {
        this.type = type
        this.isMinute = isMinute
    }

    companion object {
        val HOME_SCORE_CHANGE = 1
        val VISITING_SCORE_CHANGE = 2
        val GAME_TIME_MINUTE_PLUS = 3
        val GAME_TIME_SECOND_PLUS = 4
        val TIME_CONTROL_VISIBLE = 5
        val GAME_START = 6
        val GAME_PAUSE = 7
        val GAME_TIME_MINUTE_MINUS = 8
        val GAME_TIME_SECOND_MINUS = 9
    }
}
