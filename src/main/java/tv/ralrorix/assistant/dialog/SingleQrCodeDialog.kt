/*
 * Shows a QR code for a URL, with a hint line, in a dialog of fixed size. get packs both strings
 * into the arguments bundle, and onActivityCreated reads them back under the same keys.
 */
package tv.ralrorix.assistant.dialog

import android.os.Bundle
import kotlinx.android.synthetic.main.dialog_single_qr_code.view.*
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog

class SingleQrCodeDialog : BaseDialog() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments both values are null, and they are passed on as null to setQrCode and
        // to the hint text.
        val url = arguments?.getString("url")
        val hint = arguments?.getString("hint")
        view.iv_qr_code.setQrCode(url)
        view.tv_hint.text = hint
    }

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            // Width and height come from dimension resources, not from the size of the content.
            val width = resources.getDimensionPixelSize(R.dimen.qrcode_dialog_width)
            val height = resources.getDimensionPixelSize(R.dimen.qrcode_dialog_height)
            dialog.window!!.setLayout(width, height)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_single_qr_code
    }

    companion object {
        private val TAG = "SingleQrCodeDialog"

        /**
         * Build the dialog through this factory so that the "url" and "hint" keys that
         * onActivityCreated reads are set.
         */
        fun get(url: String, hint: String): SingleQrCodeDialog {
            val bundle = Bundle()
            val singleQrCodeDialog = SingleQrCodeDialog()
            bundle.putString("url", url)
            bundle.putString("hint", hint)
            singleQrCodeDialog.arguments = bundle
            return singleQrCodeDialog
        }
    }

}
