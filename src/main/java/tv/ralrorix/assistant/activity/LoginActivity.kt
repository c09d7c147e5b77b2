/*
 * Login screen that sends the trimmed account and password to LoginPresenter and reacts to its
 * LoginView callbacks. The login button is usable only while both fields hold non-blank text, and
 * each tap disables it until loginFailure turns it back on. On success the user is stored in the
 * account service and the back stack is cleared into LivesActivity. onResume first sets the global
 * Retrofit domain, then skips the form for a user already logged and authed, or fetches user info
 * for one logged but not authed, whose success likewise saves the user and moves on.
 */
package tv.ralrorix.assistant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.stream.L
import kotlinx.android.synthetic.main.activity_login.*
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseMvpActivity
import tv.ralrorix.assistant.presenter.LoginPresenter
import tv.ralrorix.assistant.report.DevicesRunWorker
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.utils.permission.PermissionUtil
import tv.ralrorix.assistant.view.LoginView
import tv.ralrorix.assistant.widget.dialog.ServiceAgreementDialog
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.entities.model.User
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.entities.response.UserResponse
import tv.ralrorix.lib.http.ApiBase

class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginView, TextWatcher {

    override fun setLayoutResource(): Int = R.layout.activity_login

    /**
     * Each of the three click handlers drops taps that UiUtil reports as fast double clicks before
     * acting.
     */
    override fun init(savedInstanceState: Bundle?) {
        et_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    //防止快速点击
                    return
                }
                this@LoginActivity.mPresenter.login(et_login_account.text.toString().trim(), et_login_password.text.toString().trim())
                // Disabled right after the request goes out so repeated taps cannot send duplicate
                // logins; only loginFailure re-enables it, since success finishes the activity.
                v.isEnabled = false
            }
        })
        tv_register.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick()) {
                    //防止快速点击
                    return
                }
                CommonUtils.startStandardActivity(this@LoginActivity, DouyinRegisterActivity::class.java)
            }
        })
        tv_forget_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick()) {
                    //防止快速点击
                    return
                }
                CommonUtils.startStandardActivity(this@LoginActivity, ResetActivity::class.java)
            }
        })
        et_login_password.addTextChangedListener(this)
        et_login_account.addTextChangedListener(this)
        // Permissions are requested every time the screen is set up, and onActivityResult repeats
        // the request when the user comes back with request code CODE_SETTING.
        PermissionUtil.requestPermission(this)
        //首次启动APP，提示服务协议
        initServiceAgreement()
    }

    private fun initServiceAgreement() {
        // A missing key reads as false, so the dialog appears on first launch only; the flag is
        // written before the dialog opens, so it is not shown again even if the app is closed
        // before the user answers it.
        var service = SPUtils.getInstance().getBoolean(SpConstant.SERVICE_AGREEMENT)
        if (!service) {
            SPUtils.getInstance().put(SpConstant.SERVICE_AGREEMENT, true)
            var fragment = ServiceAgreementDialog.get();
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager());
        }
    }

    override fun initPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun loginFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
        et_login.isEnabled = true
    }

    override fun loginSuccess(response: LoginResponse) {
        // The response carries the logo URL beside the user, so it is copied onto the user as
        // coverUrl before saving; if user is null the copy is skipped.
        response.user?.coverUrl = response.logoUrl
        App.instance().accountService().login(response.user)
        App.instance().accountService().setLastLoginPasswd(et_login_password.text.toString().trim())
        //User has logged
        DevicesRunWorker.reportBuried("1", "", "ralrorix")
        CommonUtils.startActivityWithClear(this@LoginActivity, LivesActivity::class.java)
        finish()
    }

    override fun getUserInfoSuccess(response: UserResponse) {
        // Reached from onResume when the stored user is logged but not authed; the refreshed cover
        // and auth status are written onto that user and saved back with login.
        var user = App.instance().accountService().getUser() as User
        user.coverUrl = response.logoUrl
        user.authStatus = response.authStatus
        App.instance().accountService().login(user)
        CommonUtils.startActivityWithClear(this@LoginActivity, LivesActivity::class.java)
        finish()
    }

    override fun getUserInfoFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Trimming means a field holding only spaces counts as empty and keeps the button
        // disabled.
        if (et_login_password.text.toString().trim() != "" && et_login_account.text.toString().trim() != "") {
            et_login.isClickable = true
            et_login.isEnabled = true
            et_login.setTextColor(resources.getColor(R.color.colorTextBlue))
            //SP Save Account
            App().accountService().setLastLoginName(et_login_account.text.toString().trim())
        } else {
            et_login.isClickable = false
            et_login.isEnabled = false
            et_login.setTextColor(resources.getColor(R.color.colorWhiteTitle))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CODE_SETTING -> {
                PermissionUtil.requestPermission(this)
                L.d("rxPermission", "back from setting activity . ")

            }
            else -> {
            }
        }
    }

    private val CODE_SETTING = 10
    private var agreement = false

    override fun onResume() {
        super.onResume()
        // Set on every resume, before any request below, so the presenter's calls go to this base
        // URL.
        RetrofitUrlManager.getInstance().setGlobalDomain(ApiBase.yunxizhiboUrl())
        if (App.instance().accountService().isLogged()) {
            if (App.instance().accountService().isAuthed()) {
                CommonUtils.startActivityWithClear(this, LivesActivity::class.java)
                finish()
            } else {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        mPresenter.getUserInfo()
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PermissionUtil.disposable()
    }
}
