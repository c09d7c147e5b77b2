/*
 * Bottom share panel that shows a QR code for the "url" argument above two share rows and a cancel
 * text. Each share row posts a ShareEvent with its constant on the default EventBus and dismisses,
 * while share_cancel only dismisses. onActivityCreated sets the window's animation style, and
 * onStart pins the window to the bottom at full width and content height. Create it through get so
 * the url lands in the arguments bundle.
 */
package tv.ralrorix.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.model.ShareEvent
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.widget.RalrorixImageView

class LivesShareDialog : BaseDialog() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val url = arguments?.getString("url")
        view!!.findViewById<RalrorixImageView>(R.id.share_code).setQrCode(url)
        view!!.findViewById<LinearLayout>(R.id.share_weixin_friend).setOnClickListener {
            // Taps within UiUtil's double-click threshold are dropped, which prevents a duplicate
            // event and a second dismiss.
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
        view!!.findViewById<TextView>(R.id.share_cancel).setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            dismiss()
        }

        // The animation is set through the window attributes, and each level is null-checked so
        // that a missing dialog, window or attributes object leaves the default animation.
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                val lp = window!!.attributes
                if (lp != null) {
                    lp.windowAnimations = R.style.replycom_dialog_animation
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_share_lives

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            val w = dialog.window.attributes
            // Gravity BOTTOM with a MATCH_PARENT width and WRAP_CONTENT height gives a full-width
            // panel at the bottom edge, sized to its content.
            w.gravity = Gravity.BOTTOM
            dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        private val TAG = LivesShareDialog::class.java.simpleName
        fun get(url: String): LivesShareDialog {
            val dialog = LivesShareDialog()
            val bundle = Bundle()
            bundle.putString("url", url)
            dialog.arguments = bundle
            return dialog
        }
    }

}
