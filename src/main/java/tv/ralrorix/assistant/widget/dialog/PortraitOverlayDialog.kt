/*
 * A bottom menu that offers two watermark sources. The material library opens
 * PortraitWaterMarkDialog with true, and the local album opens PortraitLocalPhotoAlbumDialog.
 * Either choice also closes this menu, and cancel only closes it.
 */
package tv.ralrorix.assistant.widget.dialog

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.portrait_overlay_dialog_layout.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.utils.UiUtil

class PortraitOverlayDialog: BaseBottomDialog() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
        initAction()
    }


    private fun initAction() {
        tv_material_library.setOnClickListener {
            // Quick repeated taps are ignored, so one tap opens at most one follow-up dialog.
            if (UiUtil.isFastDoubleClick())
                return@setOnClickListener
            dismiss()
            PortraitWaterMarkDialog.get(true).show(fragmentManager!!)
        }
        tv_local_photo_album.setOnClickListener {
            if (UiUtil.isFastDoubleClick())
                return@setOnClickListener
            // Here the album dialog is shown before this menu is dismissed, the reverse of the
            // order used for the material library above.
            PortraitLocalPhotoAlbumDialog.get().show(fragmentManager!!)
            dismiss()
        }
        rl_overlay_cancel.setOnClickListener {
            dismiss()
        }
    }

    private fun initData() {
    }

    private fun initView() {
    }



    override fun bindView(v: View?) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.portrait_overlay_dialog_layout
    }


    companion object{
        fun get():PortraitOverlayDialog  {
            return PortraitOverlayDialog()
        }
    }
}
