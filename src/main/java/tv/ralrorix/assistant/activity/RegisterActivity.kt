/*
 * Runs the sign-up screen: it collects phone, verification code, nickname and password twice, and
 * sends them through the presenter. Every edit in the five fields, and every toggle of the
 * agreement box, re-runs checkIfFillAll to turn the register button on or off, and
 * checkCountDownColor to style the get-code button. The get-code button checks the phone and asks
 * the presenter for a code. getCodeSuccess then starts a 60-second countdown, and when it ends the
 * button's color is re-derived from the current phone. The presenter reports results back through
 * the RegisterView callbacks below.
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
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse

class RegisterActivity : BaseMvpActivity<DouyinRegisterPresenter>(), RegisterView, TextWatcher {

    /**
     * Addresses of the agreement pages, opened in a web activity by the two link taps set up in
     * init.
     */
    private val URL_PROTOCOL = "http://b.company.example/business/help/agreement"
    private val URL_VIOLATION = "http://b.company.example/business/help/agreement-violation"

    override fun setLayoutResource(): Int {
        return R.layout.activity_register
    }

    override fun init(savedInstanceState: Bundle?) {
        // Both password fields are compared after trimming, so "abc123 " and "abc123" count as
        // equal. Only a match goes on to register().
        et_register.setOnClickListener(View.OnClickListener {
            if (UiUtil.isFastDoubleClick()) return@OnClickListener
            val firstPassword = et_register_password.text.toString().trim()
            val secondPassword = et_register_password_again.text.toString().trim()
            if (firstPassword != secondPassword) {
                ToastUtils.showShort(resources.getString(R.string.title_password_not_equal))
            } else {
                register()
            }
        })

        // The activity is its own TextWatcher, so a keystroke in any of these fields triggers
        // onTextChanged.
        et_register_account.addTextChangedListener(this)
        et_register_code.addTextChangedListener(this)
        et_register_nick_name.addTextChangedListener(this)
        et_register_password.addTextChangedListener(this)
        et_register_password_again.addTextChangedListener(this)
        // The box is checked before its listener is attached, so this first change does not call
        // checkIfFillAll.
        cb_link.isChecked = true
        cb_link.setOnCheckedChangeListener { checkBox, isChecked ->
            checkIfFillAll()
        }

        tv_login_immediately.setOnClickListener(View.OnClickListener {
            finish()
        })

        register_back.setOnClickListener(View.OnClickListener {
            if (UiUtil.isFastDoubleClick()) return@OnClickListener
            finish()
        })

        tv_register_protocol.setOnClickListener(View.OnClickListener {
            if (UiUtil.isFastDoubleClick()) return@OnClickListener
            CommonUtils.gotoWebActivity(this, URL_PROTOCOL)
        })
        tv_register_regulations.setOnClickListener(View.OnClickListener {
            if (UiUtil.isFastDoubleClick()) return@OnClickListener
            CommonUtils.gotoWebActivity(this, URL_VIOLATION)
        })
        // Seconds are the interval unit, so the 60 passed in getCodeSuccess is a 60-second wait.
        // The finish listener restores the blue or white styling that matches the phone typed at
        // that moment.
        ct_register.setNormalText(getString(R.string.get_code))
            .setCountDownTextColor(resources.getColor(R.color.colorTextBlue))
            .setCountDownText("", "s")
            .setCloseKeepCountDown(false)
            .setCountDownClickable(false)
            .setShowFormatTime(false)
            .setIntervalUnit(TimeUnit.SECONDS)
            .setOnCountDownFinishListener {
                checkCountDownColor()
            }
        ct_register.setOnClickListener(View.OnClickListener {
            if (UiUtil.isFastDoubleClick()) return@OnClickListener
            // This tap checks the phone with RegexUtils.isMobileExact. The styling in
            // checkCountDownColor uses CommonUtils.isPhoneNumber, and register() uses
            // RegexUtils.isMobileSimple.
            val phone = et_register_account.text.toString().trim()
            if (!TextUtils.isEmpty(phone)) {
                if (RegexUtils.isMobileExact(phone)) {
                    mPresenter.getCode(phone)
                } else {
                    ToastUtils.showShort(R.string.pnone_not_correct)
                }
            } else {
                ToastUtils.showShort(R.string.pnone_enter)
            }

        })
    }

    /**
     * 注册
     */
    private fun register() {
        // Each failed check overwrites verifyTips, so only the last failure is shown. For example,
        // password "123" with an empty nickname shows the nickname hint, and an invalid phone on
        // top of that shows the phone hint instead.
        var verifyTips: String? = null
        val nick_name = et_register_nick_name.text.toString()
        val phone = et_register_account.text.toString()
        val code = et_register_code.text.toString()
        val password = et_register_password.text.toString()

        // Length is taken on the untrimmed text, unlike the trimmed comparison in the click
        // listener.
        if (password.length < 6) {
            verifyTips = getString(R.string.account_password_length)
        }
        if (nick_name.isEmpty()) {
            verifyTips = getString(R.string.register_name_hint)
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            verifyTips = getString(R.string.register_please_phone)
        }
        if (verifyTips != null) {
            ToastUtils.showShort(verifyTips)
            return
        }

        // The code is passed as typed. The only check on it here is indirect: checkIfFillAll
        // enables the button only when the code field is non-blank.
        mPresenter.register(nick_name, password, phone, code)
    }

    override fun initPresenter(): DouyinRegisterPresenter  = DouyinRegisterPresenter(this)


    override fun registerFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun registerSuccess(response: LoginResponse) {
        // The safe call skips copying logoUrl into coverUrl when user is null, but login still
        // receives that null user.
        response.user?.coverUrl = response.logoUrl
        App().accountService().login(response.user)
        CommonUtils.startActivityWithClear(this, LivesActivity::class.java)
        finish()
    }

    override fun getCodeFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun getCodeSuccess(response: BaseResponse) {
        ToastUtils.showShort(resources.getString(R.string.get_code_success))
        // Starts the countdown only after the server accepted the code request. On failure the
        // button stays usable.
        ct_register.startCountDown(60)
    }

    /**
     * Runs on every character change in any of the five watched fields.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        checkIfFillAll()
        checkCountDownColor()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * A valid phone makes the get-code button blue and activated. Anything else makes it white and
     * not activated.
     */
    private fun checkCountDownColor() {
        val phoneNumber = et_register_account.text.toString()
        if (CommonUtils.isPhoneNumber(phoneNumber.trim())) {
            ct_register.setTextColor(resources.getColor(R.color.colorTextBlue))
            ct_register.isActivated = true
        } else {
            ct_register.setTextColor(resources.getColor(R.color.colorWhiteTitle))
            ct_register.isActivated = false
        }
    }

    /**
     * 校验所有输入框是否都填写完整
     */
    private fun checkIfFillAll() {
        // Every field must be non-blank after trimming, and the agreement box must be checked.
        // Only then does the early return keep the button enabled and blue.
        val phoneNumber = et_register_account.text.toString()
        if (phoneNumber.trim() != "") {
            val authCode = et_register_code.text.toString()
            if (authCode.trim() != "") {
                val nickName = et_register_nick_name.getText().toString()
                if (nickName.trim() != "") {
                    val password = et_register_password.getText().toString()
                    if (password.trim() != "") {
                        val passwordAgain = et_register_password_again.getText().toString()
                        if (passwordAgain.trim() != "") {
                            //检查协议
                            if (cb_link.isChecked) {
                                et_register.isClickable = true
                                et_register.isEnabled = true
                                et_register.setTextColor(resources.getColor(R.color.colorTextBlue))
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached when any field is blank or the box is unchecked. It disables the register button
        // and turns it white.
        et_register.isClickable = false
        et_register.isEnabled = false
        et_register.setTextColor(resources.getColor(R.color.colorWhiteTitle))
    }
}
