/*
 * Groups items into a list of groups, a single timeline item, and a list of pages.
 */
package tv.ralrorix.lib.entities.response

data class AddressCategory(
    val groups: List<Item>,
    val timeline: Item,
    val pages: List<Item>
)
