/*
 * Runs the registration screen, which takes a phone number, a verification code, a nickname and a
 * password typed twice, plus an agreement checkbox. The activity is the text watcher for all five
 * fields. On every edit it re-checks whether the register button should be enabled and whether the
 * code button should look active. The get-code click checks the phone number and calls the
 * presenter; success starts a 60-second countdown. The register click checks that the passwords
 * match, then runs local checks before calling the presenter. Success stores the user, opens
 * LivesActivity with a cleared stack and closes this screen, while failures only show the returned
 * message.
 */
package tv.ralrorix.assistant.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_register.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseMvpActivity
import tv.ralrorix.assistant.presenter.DouyinRegisterPresenter
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.RegisterView
import tv.ralrorix.assistant.widget.CountDownTextView
import tv.ralrorix.assistant.widget.checkbox.SmoothCheckBox
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse

class DouyinRegisterActivity : BaseMvpActivity<DouyinRegisterPresenter>(), RegisterView, TextWatcher {

    /**
     * Both pages open in the web activity from the protocol and regulations links.
     */
    private val URL_PROTOCOL = "http://b.example/business/help/agreement"
    private val URL_VIOLATION = "http://b.example/business/help/agreement-violation"

    override fun init(savedInstanceState: Bundle?) {
        // et_register acts as the register button; checkIfFillAll alone decides whether it is
        // enabled.
        et_register.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (UiUtil.isFastDoubleClick()) {
                            return
                        }
                        // Both passwords are trimmed before comparing, and a mismatch stops before
                        // register() runs.
                        if (et_register_password.text.toString().trim() != et_register_password_again.text.toString().trim()) {
                            ToastUtils.showShort(resources.getString(R.string.title_password_not_equal))
                            return
                        }
                        register()
                    }

                })
        // All five fields share this one watcher, so an edit in any of them re-runs both checks
        // through onTextChanged.
        et_register_account.addTextChangedListener(this)
        et_register_code.addTextChangedListener(this)
        et_register_nick_name.addTextChangedListener(this)
        et_register_password.addTextChangedListener(this)
        et_register_password_again.addTextChangedListener(this)
        // Starts checked, so only filling the fields is needed to enable registering; unchecking
        // disables it through checkIfFillAll.
        cb_link.isChecked = true
        cb_link.setOnCheckedChangeListener(object : SmoothCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(checkBox: SmoothCheckBox, isChecked: Boolean) {
                checkIfFillAll()
            }
        })
        tv_login_immediately.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        register_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                finish()
            }
        })
        tv_register_protocol.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                CommonUtils.gotoWebActivity(this@DouyinRegisterActivity, URL_PROTOCOL)
            }

        })
        tv_register_regulations.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                CommonUtils.gotoWebActivity(this@DouyinRegisterActivity, URL_VIOLATION)
            }

        })
        // The setters chain on ct_register, so the click listener at the end is attached to the
        // same countdown view.
        ct_register.setNormalText(getString(R.string.get_code))
                .setCountDownTextColor(getResources().getColor(R.color.colorTextBlue)).setCountDownText("", "s")
                .setCloseKeepCountDown(false).setCountDownClickable(false)
                .setShowFormatTime(false)
                .setIntervalUnit(TimeUnit.SECONDS)
                .setOnCountDownFinishListener(object : CountDownTextView.OnCountDownFinishListener {
                    // After the countdown, the color and activated state come from the current
                    // phone field again instead of staying on the countdown color.
                    override fun onFinish() {
                        checkCountDownColor()
                    }
                })
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (UiUtil.isFastDoubleClick()) {
                            return
                        }
                        val phoneNumber = et_register_account.text.toString().trim()
                        // An empty number shows an input prompt. A non-empty one must pass
                        // RegexUtils.isMobileExact before any code request is sent.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            if (RegexUtils.isMobileExact(phoneNumber)) {
                                mPresenter.getCode(phoneNumber)
                            } else {
                                ToastUtils.showShort(R.string.pnone_not_correct)
                            }
                        } else {
                            ToastUtils.showShort(R.string.pnone_enter)
                        }
                    }

                })
    }

    private fun register() {
        val name = et_register_nick_name.text.toString()
        val phone = et_register_account.text.toString()
        val code = et_register_code.text.toString()
        val password = et_register_password.text.toString()
        // Each failed check overwrites msg, so only the last failure is shown, in the priority
        // phone, then name, then password. A short password with a bad phone shows the phone
        // message.
        var msg: String? = null
        if (password.length < 6) {
            msg = getString(R.string.account_password_length)
        }

        // Only the exact empty string fails here; whitespace-only names never reach this point
        // because checkIfFillAll keeps the button disabled unless every trimmed field is
        // non-empty.
        if ("" == name) {
            msg = getString(R.string.register_name_hint)
        }

        // Uses RegexUtils.isMobileSimple here, while the code request uses isMobileExact.
        if (!RegexUtils.isMobileSimple(phone)) {
            msg = getString(R.string.register_please_phone)
        }

        if (msg != null) {
            ToastUtils.showShort(msg)
            return
        }
        // The verification code is not checked locally; it is passed as typed.
        mPresenter.register(name, password, phone, code)
    }

    override fun setLayoutResource(): Int = R.layout.activity_register

    override fun initPresenter(): DouyinRegisterPresenter {
        return DouyinRegisterPresenter(this)
    }

    override fun registerFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun registerSuccess(response: LoginResponse) {
        // The safe call skips copying logoUrl into coverUrl when user is null.
        response.user?.coverUrl = response.logoUrl
        App().accountService().login(response.user)
        // Opens LivesActivity with the back stack cleared, then finish() closes this screen as
        // well.
        CommonUtils.startActivityWithClear(this, LivesActivity::class.java)
        finish()
    }

    override fun getCodeFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun getCodeSuccess(response: BaseResponse) {
        ToastUtils.showShort(resources.getString(R.string.get_code_success))
        // The countdown starts only after the code request succeeds, not when the button is
        // tapped.
        ct_register.startCountDown(60)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        checkIfFillAll()
        checkCountDownColor()
    }

    /**
     * 根据填写的手机号判断按钮的颜色
     */
    private fun checkCountDownColor() {
        // Text color and isActivated change together: blue and activated for a valid phone number,
        // white and inactive otherwise.
        if (CommonUtils.isPhoneNumber(et_register_account.text.toString().trim())) {
            ct_register.setTextColor(resources.getColor(R.color.colorTextBlue))
            ct_register.isActivated = true
        } else {
            ct_register.setTextColor(resources.getColor(R.color.colorWhiteTitle))
            ct_register.isActivated = false
        }
    }

    /**
     * 根据必填项是否填完的判断注册按钮的颜色
     */
    private fun checkIfFillAll() {
        // Enabled only when all five trimmed fields are non-empty and cb_link is checked; any
        // other case disables the button and turns its text white.
        if (et_register_account.text.toString().trim() != "" && et_register_code.text.toString().trim() != "" && et_register_nick_name.text.toString().trim() != "" && et_register_password.text.toString().trim() != "" && et_register_password_again.text.toString().trim() != "") {
            if (cb_link.isChecked) {
                et_register.isClickable = true
                et_register.isEnabled = true
                et_register.setTextColor(resources.getColor(R.color.colorTextBlue))
            } else {
                et_register.isClickable = false
                et_register.isEnabled = false
                et_register.setTextColor(resources.getColor(R.color.colorWhiteTitle))
            }
        } else {
            et_register.isClickable = false
            et_register.isEnabled = false
            et_register.setTextColor(resources.getColor(R.color.colorWhiteTitle))
        }
    }
}
