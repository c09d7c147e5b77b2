/*
 * Shows a modal loading dialog that neither the back key nor a touch outside can cancel, sized to
 * its own content.
 */
package tv.ralrorix.assistant.base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

import tv.ralrorix.assistant.R

class LoadingDialog(context: Context) : ProgressDialog(context, R.style.Ralrorix_Theme_Loading) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_loading)
        // The window's layout attributes are copied, set to wrap content, and assigned back so the
        // new size takes effect.
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
    }
}
