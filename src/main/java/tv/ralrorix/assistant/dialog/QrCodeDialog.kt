/*
 * A dialog that shows a QR code for a URL with a hint line below it, in a window whose width comes
 * from a dimension resource and whose height fills the screen. The companion get stores both
 * strings in the fragment arguments, and onActivityCreated reads them back once the view exists,
 * so the values are kept when the fragment is re-created.
 */
package tv.ralrorix.assistant.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.widget.RalrorixImageView

class QrCodeDialog : BaseDialog() {

    companion object {
        private val TAG = "QrCodeDialog"
        /**
         * Declared as operator get, so it can be called as QrCodeDialog[url, hint].
         */
        operator fun get(url: String, hint: String): QrCodeDialog {
            val dialog = QrCodeDialog()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("hint", hint)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If the arguments are missing, null is passed to setQrCode and to the hint text.
        val url = arguments?.getString("url")
        val hint = arguments?.getString("hint")
        val qrCode: RalrorixImageView = view!!.findViewById(R.id.iv_qr_code)
        qrCode.setQrCode(url)
        val tvHint: TextView = view!!.findViewById(R.id.tv_hint)
        tvHint.text = hint
    }

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            // The width comes from dialog_width_small, while the height fills the screen.
            val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.dialog_width_small)
            dialog.window!!.setLayout(dimensionPixelSize,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_qr_code_tianyi
    }
}
