/*
 * Marker event with no data, whose type alone carries the signal.
 */
package tv.ralrorix.lib.entities.event

class NetworkUnauthorized
