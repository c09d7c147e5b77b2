/*
 * Data event carrying a command code, with equality that compares the cmd value.
 */
package tv.ralrorix.lib.entities.event

data class RequestBindListEvent(val cmd: Int)
