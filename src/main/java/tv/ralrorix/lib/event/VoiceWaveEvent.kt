/*
 * Carries a single read-only Int voice value, and nothing here checks its range.
 */
package tv.ralrorix.lib.event

class VoiceWaveEvent(val voice :Int)
