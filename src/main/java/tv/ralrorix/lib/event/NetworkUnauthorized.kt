/*
 * Marker event with no fields, so its class alone carries the meaning.
 */
package tv.ralrorix.lib.event

class NetworkUnauthorized
