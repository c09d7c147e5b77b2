/*
 * A bottom dialog that draws the "url" argument with setQrCode on its share_code view and turns
 * taps on two share rows into ShareEvent posts on the default EventBus. Callers build it with
 * get(url), which stores url in the arguments bundle. bindView looks up the three views, and
 * onActivityCreated then wires them, so the fields are null-checked with ?. in case a view is
 * absent.
 */
package tv.ralrorix.assistant.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import org.greenrobot.eventbus.EventBus
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.model.ShareEvent
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.widget.RalrorixImageView

class ShareBottomDialog : BaseBottomDialog() {

    private var shareCode: RalrorixImageView? = null

    private var llShareWeixinFriend: LinearLayout? = null
    private var llShareWeixinMoments: LinearLayout? = null

    override fun getLayoutRes(): Int {
        return R.layout.share_dialog_layout
    }

    override fun bindView(v: View) {
        shareCode = v.findViewById(R.id.share_code)
        llShareWeixinFriend = v.findViewById(R.id.ll_share_weixin_friend)
        llShareWeixinMoments = v.findViewById(R.id.ll_share_weixin_moments)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // url is null when the dialog was not made through get; it is handed to setQrCode
        // unchanged.
        val url = arguments?.getString("url")
        shareCode?.setQrCode(url)
        llShareWeixinFriend?.setOnClickListener {
            // A tap that UiUtil.isFastDoubleClick flags is dropped, so a quick double tap posts
            // one event, not two.
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            EventBus.getDefault().post(ShareEvent(ShareEvent.SHARE_WEIXIN_FRIEND))
            dismiss()
        }
        llShareWeixinMoments?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            EventBus.getDefault().post(ShareEvent(ShareEvent.SHARE_WEIXIN_MOMENTS))
            dismiss()
        }
    }

    companion object {
        private const val TAG = "ShareBottomDialog"

        /**
         * The "url" key here must match the one read in onActivityCreated.
         */
        fun get(url: String): ShareBottomDialog {
            val dialog = ShareBottomDialog()
            val bundle = Bundle()
            bundle.putString("url", url)
            dialog.arguments = bundle
            return dialog
        }
    }
}
