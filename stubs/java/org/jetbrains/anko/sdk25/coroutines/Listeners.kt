// Stand-in for Anko's sdk25 onClick listener (org.jetbrains.anko, not served by a reachable
// registry): the handler runs on the main thread for each click.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View?.onClick(handler: (v: View?) -> Unit) {
    this?.setOnClickListener { v -> handler(v) }
}
