/*
 * Maps integer keys to stream strings in a mutable HashMap.
 */
package tv.ralrorix.lib.entities.model

class NetStreamList {
    val netStreams = HashMap<Int, String>()
}
