/*
 * Event carrying a single flag for whether mobile signal is enabled.
 */
package tv.ralrorix.lib.entities.event

class MobileSignalEvent(val enable: Boolean)
