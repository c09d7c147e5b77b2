/*
 * Bottom dialog for adding up to three stickers, which reports actions through the EventDispatcher
 * passed in. It holds the caller's pathList by reference, so the count label and the limit check
 * read the list's current size. Cancel and save start hidden and appear once addStickerSelectPath
 * records an addition in haveAdd. After that, cancel asks the dispatcher to remove the current
 * overlay. onDismiss clears haveAdd before the next showing.
 */
package tv.ralrorix.assistant.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.yunxibus.Subscribe
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseNotifyBottomDialog
import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.assistant.utils.UiUtil

@SuppressLint("ValidFragment")
class MarkBottomDialog(dispatcher: EventDispatcher, var pathList: ArrayList<String>) : BaseNotifyBottomDialog(dispatcher) {

    /**
     * Set only by addStickerSelectPath and cleared in onDismiss, this flag decides whether cancel
     * sends removeCurrentOverlay.
     */
    var haveAdd = false

    override fun bindView(v: View?) {
    }

    override fun getLayoutRes(): Int = R.layout.dialog_set_mark

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAction()
        view!!.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tv_save).visibility = View.GONE
    }

    @Subscribe
    fun addStickerSelectPath(path: String) {
        haveAdd = true
        view!!.findViewById<TextView>(R.id.tv_cancel)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_save)?.visibility = View.VISIBLE
        initView()
    }

    @Subscribe
    fun updateStickerSelectPath(path: String) {
        initView()
    }

    private fun initView() {
        // The label shows the list size out of the limit of three; with two paths it reads
        // "已添加2/3张".
        view!!.findViewById<TextView>(R.id.tv_number)?.text = "已添加${pathList.size}/3张"
    }

    private fun initAction() {
        view!!.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (haveAdd) {
                mDispatcher.sendEvent("removeCurrentOverlay")
            }

            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tv_save)?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }

            initView()
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tv_add)?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // With fewer than three paths the dispatcher is asked for startIntentResult; at three
            // or more a short toast appears instead and nothing is sent.
            if (pathList.size < 3) {
                mDispatcher.sendEvent("startIntentResult")
            } else {
                ToastUtils.showShort("超过数量限制，添加失败")
            }

        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Resetting haveAdd means a later cancel removes an overlay only if a new addition
        // happened since this dismiss.
        haveAdd = false
        view!!.findViewById<TextView>(R.id.tv_cancel)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_save)?.visibility = View.VISIBLE
        super.onDismiss(dialog)
    }

}
