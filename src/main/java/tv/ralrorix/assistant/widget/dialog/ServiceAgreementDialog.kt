/*
 * Shows the user service agreement in a dialog sized to 70% of screen width and 60% of screen
 * height. Two fixed stretches of the agreement text become tappable, coloured links that open web
 * pages. The agree button closes the dialog, while the disagree button only shows a toast and
 * leaves the dialog open.
 */
package tv.ralrorix.assistant.widget.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.service_agreement_dialog.view.*
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil

/**用户服务协议弹窗
 */
class ServiceAgreementDialog : BaseDialog() {

    companion object {
        private val TAG = "ServiceAgreementDialog"

        fun get(): ServiceAgreementDialog {
            return ServiceAgreementDialog()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.service_agreement_dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAction()
    }

    private fun initAction() {
        view!!.rl_agreement_disagree.setOnClickListener {
            ToastUtils.showLong(resources.getString(R.string.disagree_tips))
        }
        view!!.rl_agreement_agree.setOnClickListener {
            dismiss()
        }
    }

    private fun initView() {
        val contentStyleStr = SpannableStringBuilder()
        contentStyleStr.append(resources.getString(R.string.service_agreement_content))
        val clickSpan = object : ClickableSpan() {
            // Returns early when UiUtil.isFastDoubleClick() reports true; otherwise it opens the
            // page through CommonUtils.gotoWebActivity.
            override fun onClick(widget: View) {
                if (UiUtil.isFastDoubleClick())
                    return
                CommonUtils.gotoWebActivity(activity, "http://b.example/business/help/agreement")
            }
        }

        val clickSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (UiUtil.isFastDoubleClick())
                    return
                CommonUtils.gotoWebActivity(activity, "https://static.example/app/privacy-policy.html")
            }
        }
        // Offsets are end-exclusive character positions in the service_agreement_content string:
        // 111–117 spans 6 characters and 119–124 spans 5. If that text is edited or translated
        // without updating these offsets, the wrong words become links, and text shorter than 124
        // characters makes setSpan throw.
        contentStyleStr.setSpan(clickSpan, 111, 117, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentStyleStr.setSpan(clickSpan2, 119, 124, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour spans cover the same two ranges as the click spans, so the linked words are
        // drawn in one fixed colour.
        contentStyleStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#006EFF")),
            111,
            117,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        contentStyleStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#006EFF")),
            119,
            124,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpans, so the
        // links would not respond.
        view!!.tv_agreement_content.movementMethod =
            LinkMovementMethod.getInstance()
        view!!.tv_agreement_content.text = contentStyleStr
    }

    override fun onStart() {
        super.onStart()
        // Sizing is skipped when the dialog has no window. For example, a 1080×1920 screen gives a
        // 756×1152 window, and toInt() truncates any fraction.
        if (dialog.window != null) {
            val width = ScreenUtils.getScreenWidth()
            val height = ScreenUtils.getScreenHeight()
            val newWidth = (width * 0.7).toInt()
            val newHeight = (height * 0.6).toInt()
            dialog.window!!.setLayout(newWidth, newHeight)
        }
    }
}
