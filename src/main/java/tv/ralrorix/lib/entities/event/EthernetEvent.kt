/*
 * Event telling listeners whether the Ethernet link is connected.
 */
package tv.ralrorix.lib.entities.event

class EthernetEvent(val connected: Boolean)
