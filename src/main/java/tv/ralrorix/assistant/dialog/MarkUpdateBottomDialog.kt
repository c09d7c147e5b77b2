/*
 * Bottom dialog for editing an existing sticker selection, which forwards choices to the
 * EventDispatcher given at construction. Delete sends delStickerSelectPath and closes the dialog.
 * Add sends startIntentResultEdit and stays open. Save and cancel simply close it.
 */
package tv.ralrorix.assistant.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseNotifyBottomDialog
import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.assistant.utils.UiUtil

@SuppressLint("ValidFragment")
class MarkUpdateBottomDialog(var dispatcher: EventDispatcher, var pathList: ArrayList<String>) : BaseNotifyBottomDialog(dispatcher) {

    override fun bindView(v: View?) {
    }

    override fun getLayoutRes(): Int = R.layout.dialog_update_mark

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAction()
    }

    private fun initAction() {
        // Every handler first drops taps flagged by UiUtil.isFastDoubleClick, so a double tap
        // cannot send an event twice.
        view!!.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            mDispatcher.sendEvent("delStickerSelectPath")
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tv_save)?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tv_add)?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Unlike the other buttons, add leaves the dialog open after sending its event.
            mDispatcher.sendEvent("startIntentResultEdit")
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
    }

}
