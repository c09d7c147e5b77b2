package tv.ralrorix.lib.event

import tv.ralrorix.lib.entities.model.Live

/**
 * 直播信息更新了
 */
class LiveUpdated(val live: Live)
