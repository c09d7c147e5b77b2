/*
 * An immutable entry with an avatar, an id, a name, an Int type code and a checked flag.
 */
package tv.ralrorix.lib.entities.response

data class Item(
    val avatar: String,
    val id: String,
    val isChecked: Boolean,
    val name: String,
    val type: Int
)
