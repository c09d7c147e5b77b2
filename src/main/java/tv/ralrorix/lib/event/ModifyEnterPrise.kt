/*
 * Event carrying an enterprise name in a nullable var that starts from a non-null argument.
 */
package tv.ralrorix.lib.event

class ModifyEnterPrise(name: String) {
    var enterPriseName: String? = name
}
