/*
 * Score watermark event in which an int type picks the action from nine companion constants.
 * Depending on the constructor used, one extra value travels with it: a number or a minute flag.
 */
package tv.ralrorix.lib.event

class ScoreWaterMarkEvent {

    var type: Int
    /**
     * Holds minutes, seconds or a score depending on type, and stays 0 when the one-argument or
     * Boolean constructor is used.
     */
    var min_sec_sco: Int? = 0
    /**
     * Stays true unless the Boolean constructor sets it.
     */
    var isMinute: Boolean? = true

    companion object {
        // 主队比分变化
        val HOME_SCORE_CHANGE = 1;

        // 客队比分变化
        val VISITING_SCORE_CHANGE = 2;

        // 游戏时间分钟增加
        val GAME_TIME_MINUTE_PLUS = 3;

        // 游戏时间秒钟增加
        val GAME_TIME_SECOND_PLUS = 4;

        // 显示计时按钮控件
        val TIME_CONTROL_VISIBLE = 5;

        // 游戏开始
        val GAME_START = 6;

        // 游戏暂停
        val GAME_PAUSE = 7;

        // 游戏时间分钟减少
        val GAME_TIME_MINUTE_MINUS = 8;

        // 游戏时间秒钟减少
        val GAME_TIME_SECOND_MINUS = 9;


    }

    constructor(type: Int) {
        this.type = type
    }

    // 携带分钟、秒或比分数值的构造函数
    constructor(type: Int, min_sec_sco: Int) {
        this.type = type
        this.min_sec_sco = min_sec_sco
    }

    // 携带是否按分钟调整的构造函数
    constructor(type: Int, isMinute: Boolean) {
        this.type = type
        this.isMinute = isMinute
    }

}
