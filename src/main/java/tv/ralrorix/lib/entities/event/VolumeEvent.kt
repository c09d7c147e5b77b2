/*
 * VolumeEvent has no body, so its instances carry no data.
 */
package tv.ralrorix.lib.entities.event

class VolumeEvent
