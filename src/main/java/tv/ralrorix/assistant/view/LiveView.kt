/*
 * Callbacks for a live-stream screen: a page of comments with its total count as a string, start
 * state changes where the Live may be null, a start error, and each incoming danmu entry.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.entities.model.LiveComment
import tv.ralrorix.lib.entities.model.danmu.DanmuInfo

interface LiveView : IBaseView {
    fun onLiveComment(liveComments: Array<LiveComment>, totalCount: String)

    /**
     * 即将开播
     */
    fun onLiveDelayed(live: Live?)

    /**
     * 马上播放
     */
    fun onLiveStartNow(live: Live?)

    /**
     * 已经播放
     */
    fun onLiveAlreadyStarted()

    fun onLiveStarted()

    /**
     * 开播出错
     */
    fun onliveStartError()

    fun realTimeUpdateDanMuList(danMuInfo: DanmuInfo)

}
