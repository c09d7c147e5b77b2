/*
 * Event carrying a Live model that has been updated.
 */
package tv.ralrorix.lib.entities.event

import tv.ralrorix.lib.entities.model.Live

class LiveUpdated(val live: Live)
