/*
 * Event carrying a new enterprise name as a mutable, nullable field.
 */
package tv.ralrorix.lib.entities.event

class ModifyEnterPrise(name: String)  {
    var enterPriseName: String? = name
}
