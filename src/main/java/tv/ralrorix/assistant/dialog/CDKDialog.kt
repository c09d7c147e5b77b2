/*
 * A dialog that takes an activation code from the user and checks it with the server through
 * Api.instance().greenScreenCheckCode. Confirm trims the input and refuses an empty value, then
 * calls requestCheckCDK. A 200 status code stores 1 under KEY_CDK_CHECK_STATE in SPUtils, reports
 * success to the target fragment and to mlistener, then dismisses. Cancel hides the keyboard,
 * reports false to mlistener and dismisses. A copy button puts CUSTOMER_SERVICE_NUMBER on the
 * clipboard, and callers must set the listener with setOnDialogListener before any tap to get
 * these callbacks.
 */
package tv.ralrorix.assistant.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.stream.L
import kotlinx.android.synthetic.main.dialog_cdk.*
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.http.Api

class CDKDialog : BaseDialog() {
    /**
     * Gets false from cancel and true after a successful check; while it is null, neither result
     * is reported.
     */
    var mlistener:OnDialogListener?=null
    companion object {
        private val TAG = "CDKDialog"
        const val RRESULT_SUCCESS = 1
        const val CODE_CHECK_CODE_RESULT = 11
        const val CODE_CANCEL_CODE_RESULT = -11
        /**
         * These are the values for KEY_CDK_CHECK_STATE; the success path writes a literal 1, which
         * equals STATE_CDK_CHECKED.
         */
        val STATE_CDK_CHECKED = 1
        val STATE_CDK_UNCHECKED = 0

        const val CUSTOMER_SERVICE_NUMBER="DEMOSUPPORT"
        val KEY_CDK_CHECK_STATE="cdk_check_status"//cdk验证情况
        fun get(): CDKDialog {
            return CDKDialog()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_cdk
    }
    /**
     * The synthetic view fields only resolve once the view is created, so the listeners are wired
     * here rather than in onCreate.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

     fun initView() {
        tv_cdk_copy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Drops fast repeated taps, so one burst of clicks copies only once; the same
                // guard on confirm sends one request.
                if (UiUtil.isFastDoubleClick()) return
                copyContentToClipboard(CUSTOMER_SERVICE_NUMBER, dialog.context)
            }

        })


         tv_cdk_cancel.setOnClickListener(object : View.OnClickListener{
             override fun onClick(v: View?) {
                 if (UiUtil.isFastDoubleClick()) return
                 KeyboardUtils.hideSoftInput(et_cdk)
                 if(mlistener!=null&&mlistener!=null){
                     mlistener!!.onDialogClick(false)
                 }
                 dismiss()
             }

         })


         tv_cdk_confirm.setOnClickListener(object : View.OnClickListener{
             override fun onClick(v: View?) {
                 if (UiUtil.isFastDoubleClick()) return
                 // Trimming makes input of only spaces count as empty, e.g. "  " becomes "", shows
                 // the prompt toast and sends nothing.
                 val cdkCode = et_cdk!!.text.toString().trim()
                 if ("" == cdkCode) {
                     ToastUtils.showShort( "请先输入激活码")
                     return
                 }
                 requestCheckCDK(cdkCode)
             }

         })

        KeyboardUtils.showSoftInput(et_cdk)
    }

    private fun requestCheckCDK(code: String) {
        Api.instance().greenScreenCheckCode(code)
            .subscribe(object : RalrorixSubscriber<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    val statusCode = response.statusCode
                    // Only 200 counts as success and 400 shows the invalid-code toast; any other
                    // code, or null, shows nothing and leaves the dialog open.
                    if(statusCode!=null && statusCode == 200)
                    {
                        L.d("testCDK", " check code success")
                        // Saved in SPUtils so the checked state outlasts this dialog.
                        SPUtils.getInstance().put(KEY_CDK_CHECK_STATE, 1)
                        ToastUtils.showShort("激活码验证成功...")
                        // The target fragment gets request code 11 and result 1 with an empty
                        // Intent, so the caller must set it with setTargetFragment to be told.
                        if(targetFragment!=null) {
                            targetFragment!!.onActivityResult(CODE_CHECK_CODE_RESULT, RRESULT_SUCCESS, Intent())
                        }
                        if(mlistener!=null&&mlistener!=null){
                            mlistener!!.onDialogClick(true)
                        }
                        dismiss()
                        KeyboardUtils.hideSoftInput(et_cdk)

                    } else if(statusCode !=null && statusCode == 400){
                        ToastUtils.showShort("激活码无效")
                    }
                }

                // Transport or request failure: the dialog stays open, so the user can tap confirm
                // again.
                override fun onFailure(code: Int, msg: String?) {
                    L.d("testCDK", " check code success")
                    KeyboardUtils.hideSoftInput(et_cdk)
                    ToastUtils.showShort("网络请求异常")
                }
            })
    }

    fun setOnDialogListener(dialogListener: OnDialogListener) {
        mlistener =dialogListener
    }

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            // Both sizes come from dimens; setCanceledOnTouchOutside(false) means a tap outside
            // the window does not close it.
            val width = resources.getDimensionPixelSize(R.dimen.dialog_width_cdk)
            val height =resources.getDimensionPixelSize(R.dimen.dialog_height_cdk)
            dialog.window!!.setLayout(width,height)
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    fun copyContentToClipboard(content: String?, context: Context) {
        val clipboard = context
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text is stored as a plain-text clip with the label "Label".
        val clip = ClipData.newPlainText("Label", content)
        clipboard.primaryClip = clip
        ToastUtils.showShort("微信号已复制到剪切板")
    }

    /**
     * check is true after a successful code check and false on cancel.
     */
    interface OnDialogListener {
        fun onDialogClick(check: Boolean?)
    }
}
