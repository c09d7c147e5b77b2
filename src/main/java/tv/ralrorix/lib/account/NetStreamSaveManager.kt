/*
 * Contract for storing stream URLs keyed by room ID and stream number, with per-room clearing.
 */
package tv.ralrorix.lib.account

public interface NetStreamSaveManager{

    fun saveNetStreamByRoom(roomId: String, streamId: Int, url: String)

    fun removeNetStreamByRoom(roomId: String, streamId: Int)

    fun getSavedNetStreamByRoom(roomId: String, streamId: Int): String?

    fun clearNetStreamByRoom(roomId: String)
}
