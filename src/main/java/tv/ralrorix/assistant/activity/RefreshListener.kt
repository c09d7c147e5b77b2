package tv.ralrorix.assistant.activity

import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView

/**
 * Pull for older comments in either live room: the logic of PortraitDanMuRefreshListener and
 * DanMuRefreshListener, one for each room.
 */
internal class RefreshListener private constructor(listener: PullToLoadMoreListView.OnRefreshListener) :
        PullToLoadMoreListView.OnRefreshListener by listener {
    constructor(activity: PortraitLiveActivity) : this(PortraitDanMuRefreshListener(activity))
    constructor(activity: LandscapeLiveActivity) : this(DanMuRefreshListener(activity))
}
