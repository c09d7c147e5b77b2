/*
 * Adds no members of its own beyond what BaseResponse provides.
 */
package tv.ralrorix.lib.entities.response

class TimeResponce : BaseResponse()
