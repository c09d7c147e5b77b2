package tv.ralrorix.assistant.activity

import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView

/**
 * Pull for older comments in either live room: the logic of PortraitLiveActivityInitAction14 and
 * DanMuRefreshListener, one for each room.
 */
internal class RefreshListener private constructor(listener: PullToLoadMoreListView.OnRefreshListener) :
        PullToLoadMoreListView.OnRefreshListener by listener {
    constructor(activity: PortraitLiveActivity) : this(PortraitLiveActivityInitAction14(activity))
    constructor(activity: LandscapeLiveActivity) : this(DanMuRefreshListener(activity))
}
