/*
 * A full-screen menu built on the shared dialog_base_list layout that lets the user pick an
 * overlay source. The first item is hidden. The highlighted second item opens
 * WaterMarkDialog.get(true), and the third opens OverSeaWaterMarkDialog. A tap on the background
 * rv_dialog_base only dismisses. Both item handlers need fragmentManager to be non-null when they
 * run.
 */
package tv.ralrorix.assistant.dialog

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.dialog_base_list.*
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.utils.UiUtil

class ChooseOverlayDialog:BaseDialog() {
    companion object {
        fun get(): ChooseOverlayDialog {
            return ChooseOverlayDialog()
        }
    }

    var captions = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAction()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_base_list
    }

    private fun initView(){
        tv_dialog_base_item1.visibility=View.GONE
        tv_dialog_base_item2.setTextColor(resources.getColor(R.color.red_light_two))
        tv_dialog_base_item2.setText(resources.getString(R.string.list_item_network_picture))
        tv_dialog_base_item3.setText(resources.getString(R.string.list_item_photo_picture))
    }

    private fun initAction() {
        tv_dialog_base_item2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick()) return
                // This item dismisses before showing the next dialog, while item3 shows first and
                // then dismisses; both pass the same fragmentManager.
                dismiss()
                WaterMarkDialog.get(true).show(fragmentManager!!)
            }

        })
        tv_dialog_base_item3.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick()) return
                OverSeaWaterMarkDialog.get().show(fragmentManager!!)
                dismiss()
            }

        })

        rv_dialog_base.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            // -1 is MATCH_PARENT for width and height, so the list covers the whole window and
            // taps outside the items land on rv_dialog_base.
            dialog.window!!.setLayout(
                -1, -1
            )
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
