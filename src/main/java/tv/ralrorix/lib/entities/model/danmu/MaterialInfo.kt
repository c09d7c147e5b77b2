/*
 * Pairs a material id with a WaterMark that outside code can read but not set.
 */
package tv.ralrorix.lib.entities.model.danmu

import tv.ralrorix.lib.entities.model.WaterMark

class MaterialInfo {
    var materialId : Int? = null
    var info: WaterMark? = null
        private set
}
