/*
 * Pairs a String eventId with an untyped, nullable payload; both are read-only.
 */
package tv.ralrorix.lib.event

class LiveNotifyEvent(val eventId: String, val event: Any?)
