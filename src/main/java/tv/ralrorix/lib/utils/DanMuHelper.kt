/*
 * Declares a helper class with no members, whose constructor takes an Android Context.
 */
package tv.ralrorix.lib.utils

import android.content.Context

class DanMuHelper(context: Context) {

}
