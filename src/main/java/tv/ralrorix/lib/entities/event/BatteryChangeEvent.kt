/*
 * Event carrying a battery reading: status, voltage, level and total values.
 */
package tv.ralrorix.lib.entities.event

class BatteryChangeEvent(val status: Int, val voltage: Int, val level: Int, val total: Int)
