package tv.ralrorix.assistant.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlin.jvm.JvmOverloads

/**
 * Holder base with two ways in: inflate layoutId into parent (attachToRoot defaults to false,
 * since RecyclerView adds item views itself) or wrap a ready view.
 */
abstract class BaseViewHolder : RecyclerView.ViewHolder {
    /**
     * Constructor that inflates the layout and holds the view.

     * @param context      the context.
     * *
     * @param parent       the parent view group.
     * *
     * @param layoutId     the layout id.
     * *
     * @param attachToRoot whether the inflated view is attached to the parent.
     */

    @JvmOverloads
    constructor(context: Context, parent: ViewGroup, layoutId: Int, attachToRoot: Boolean = false) : super(LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot)) {
    }


    constructor(itemView: View) : super(itemView) {
    }

}
