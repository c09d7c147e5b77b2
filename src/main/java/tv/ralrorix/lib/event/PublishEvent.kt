/*
 * Reports, as one read-only flag, whether publishing is on.
 */
package tv.ralrorix.lib.event

class PublishEvent(val isPublishing :Boolean)
