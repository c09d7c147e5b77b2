/*
 * Event carrying a single flag for whether a headset is enabled.
 */
package tv.ralrorix.lib.entities.event

class HeadSetEvent(val enable: Boolean)
