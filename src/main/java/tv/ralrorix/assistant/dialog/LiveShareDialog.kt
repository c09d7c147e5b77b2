/*
 * Full-screen dialog that shows a QR code for the "url" argument and offers share targets. Tapping
 * either share row posts a ShareEvent on the default EventBus with that row's ShareEvent constant,
 * then closes the dialog. The share_live row only closes it. Instances should be built through
 * get, which stores the url in the arguments bundle that onActivityCreated reads back.
 */
package tv.ralrorix.assistant.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import org.greenrobot.eventbus.EventBus
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.model.ShareEvent
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.widget.RalrorixImageView

class LiveShareDialog : BaseDialog() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val url = arguments?.getString("url")
        view!!.findViewById<RalrorixImageView>(R.id.share_code).setQrCode(url)
        view!!.findViewById<LinearLayout>(R.id.share_weixin_friend).setOnClickListener {
            // Taps that UiUtil.isFastDoubleClick flags as too close together are ignored, so one
            // gesture cannot post two events.
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            EventBus.getDefault().post(ShareEvent(ShareEvent.SHARE_WEIXIN_FRIEND))
            dismiss()
        }
        view!!.findViewById<LinearLayout>(R.id.share_weixin_moments).setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            EventBus.getDefault().post(ShareEvent(ShareEvent.SHARE_WEIXIN_MOMENTS))
            dismiss()
        }
        view!!.findViewById<LinearLayout>(R.id.share_live).setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_share_live

    override fun onStart() {
        super.onStart()
        // Setting both width and height to MATCH_PARENT makes the dialog cover the whole screen
        // instead of wrapping its layout.
        if (dialog.window != null) {
            dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    companion object {
        private val TAG = LiveShareDialog::class.java.simpleName
        fun get(url: String): LiveShareDialog {
            val dialog = LiveShareDialog()
            val bundle = Bundle()
            bundle.putString("url", url)
            dialog.arguments = bundle
            return dialog
        }
    }

}
