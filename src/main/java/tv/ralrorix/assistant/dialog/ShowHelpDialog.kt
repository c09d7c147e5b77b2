/*
 * Shows help content in a dialog that fills the screen and closes only through its back control,
 * because onStart turns off dismissal by touching outside.
 */
package tv.ralrorix.assistant.dialog

import android.os.Bundle
import android.view.ViewGroup
import kotlinx.android.synthetic.main.show_content_dialog.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.utils.UiUtil

class ShowHelpDialog: BaseDialog() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
    }

    fun initView() {
        // A tap that UiUtil.isFastDoubleClick flags is ignored; any other tap closes the dialog.
        view.tv_show_content_back.onClick {
            if (UiUtil.isFastDoubleClick()) {
                return@onClick
            }
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The full-screen size and the outside-touch setting are applied only when the dialog has
        // a window.
        if (dialog.window != null) {
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.show_content_dialog
    }

    companion object {

        fun get(): ShowHelpDialog {
            return ShowHelpDialog()
        }
    }

}
