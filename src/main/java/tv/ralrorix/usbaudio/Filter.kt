/*
 * Reports whether a USB vendor ID appears in a fixed allow-list of two IDs, using a linear scan.
 */
package tv.ralrorix.usbaudio

object Filter {

    private val WHITE_LIST_VENDOR_ID = intArrayOf(
            1118,
            1133);

    @JvmStatic
    fun match(vendorId: Int): Boolean {
        for (id in WHITE_LIST_VENDOR_ID) {
            if (id == vendorId) {
                return true
            }
        }
        return false
    }
}
