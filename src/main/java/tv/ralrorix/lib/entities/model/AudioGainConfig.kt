/*
 * Holds one stream's gain as a current and a maximum progress, plus a change flag that is false by
 * default.
 */
package tv.ralrorix.lib.entities.model

data class AudioGainConfig(var streamId: Int,
                          var name: String,
                          var currentProgress: Int,
                          var maxProgress: Int,
                          var isChanged: Boolean = false)
