/*
 * Runs a password-reset screen: it requests a verification code for a phone number, then resets
 * the password and logs in through ResetPresenter. Text watchers on the four inputs enable the
 * submit button only when every field is non-blank, and recolor the code button when the account
 * looks like a phone number. The submit button is disabled while a reset request is pending and
 * re-enabled on failure. On success the user and password go to the account service and
 * LivesActivity opens with the back stack cleared.
 */
package tv.ralrorix.assistant.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_reset_password.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseMvpActivity
import tv.ralrorix.assistant.presenter.ResetPresenter
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.ResetView
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse

class ResetActivity : BaseMvpActivity<ResetPresenter>(), ResetView, TextWatcher {


    override fun init(savedInstanceState: Bundle?) {
        //重置密码并登陆
        et_reset_and_login.setOnClickListener {
            // The password is trimmed here and the confirmation is trimmed in the comparison, so
            // "abc " and "abc" count as equal.
            val pwd = et_reset_password.text.toString().trim()
            val pwdSure = et_reset_password_again.text.toString()
            if (pwd != pwdSure.trim()) {
                ToastUtils.showShort(resources.getString(R.string.title_password_not_equal))
                return@setOnClickListener
            }
            // The mismatch check runs before the double-click guard, so a mismatch toast still
            // appears on rapid taps.
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The password sent is the same trimmed text held in pwd.
            mPresenter.resetAndLogin(et_reset_account.text.toString().trim(), et_reset_password.text.toString().trim(), et_reset_code.text.toString().trim())
            // Stays disabled until resetAndLoginFailure re-enables it, though any edit in a
            // watched field also re-enables it through checkIfFillAll.
            it.isEnabled = false
        }
        //添加输入框监听
        et_reset_account.addTextChangedListener(this)
        et_reset_code.addTextChangedListener(this)
        et_reset_password.addTextChangedListener(this)
        et_reset_password_again.addTextChangedListener(this)

        //返回
        reset_back.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            finish()
        }

        //获取验证码
        ct_reset_get_code.setNormalText(getString(R.string.get_code)).setCountDownTextColor(resources.getColor(R.color.colorTextBlue))
                .setCountDownText("", "s").setCloseKeepCountDown(false).setCountDownClickable(false).setShowFormatTime(
                        false).setIntervalUnit(TimeUnit.SECONDS).setOnCountDownFinishListener {
                    // When the countdown ends, the color is recomputed from the current account
                    // text rather than reset to a fixed color.
                    checkCountdownColor();
                }.setOnClickListener {
                    // Checks in order: empty input shows the enter-number toast, and input failing
                    // RegexUtils.isMobileExact shows the not-correct toast. Only a passing number
                    // requests a code.
                    if (!UiUtil.isFastDoubleClick()) {
                        val phone = et_reset_account.text.toString().trim()
                        if (!TextUtils.isEmpty(phone)) {
                            if (RegexUtils.isMobileExact(phone)) {
                                mPresenter.getCode(phone)
                            } else {
                                ToastUtils.showShort(R.string.pnone_not_correct)
                            }
                        } else {
                            ToastUtils.showShort(R.string.pnone_enter)
                        }
                    }
                }

    }

    override fun initPresenter(): ResetPresenter {
        return ResetPresenter(this)
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_reset_password
    }

    override fun resetAndLoginSuccess(response: LoginResponse) {
        // Copies the response's logoUrl onto the user's coverUrl before login. This is skipped
        // when user is null.
        response.user?.coverUrl = response.logoUrl
        App.instance().accountService().login(response.user)
        App.instance().accountService().lastLoginPasswd = et_reset_password.text.toString().trim()
        // Finishes this screen before starting LivesActivity with the stack cleared, so back
        // navigation never returns here.
        finish()
        CommonUtils.startActivityWithClear(this, LivesActivity::class.java)
    }

    override fun resetAndLoginFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
        // Re-enabling lets the user retry after the error message.
        et_reset_and_login.isEnabled = true
    }

    override fun getCodeFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun getCodeSuccess(response: BaseResponse) {
        ToastUtils.showShort(resources.getString(R.string.get_code_success))
        // Counts down 60 units, which are seconds because init set the interval unit to
        // TimeUnit.SECONDS.
        ct_reset_get_code.startCountDown(60)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Runs on every edit in any of the four watched fields.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        checkIfFillAll()
        checkCountdownColor()
    }

    //校验获取验证码按钮
    private fun checkCountdownColor() {
        val userName = et_reset_account.text.toString().trim()
        // Uses CommonUtils.isPhoneNumber for coloring, while the code request itself is gated by
        // RegexUtils.isMobileExact.
        if (CommonUtils.isPhoneNumber(userName)) {
            ct_reset_get_code.setTextColor(resources.getColor(R.color.colorTextBlue))
            ct_reset_get_code.isActivated = true
            App().accountService().lastLoginName = et_reset_account.text.toString().trim()
        } else {
            ct_reset_get_code.setTextColor(resources.getColor(R.color.colorWhiteTitle))
            ct_reset_get_code.isActivated = false
        }
    }

    /**
     * Fields are trimmed before comparison, so whitespace-only input counts as empty and keeps the
     * button disabled.
     */
    private fun checkIfFillAll() {
        if (et_reset_account.text.toString().trim() == "" ||
                et_reset_code.text.toString().trim() == "" ||
                et_reset_password.text.toString().trim() == "" ||
                et_reset_password_again.text.toString().trim() == "") {
            et_reset_and_login.isClickable = false
            et_reset_and_login.isEnabled = false
            et_reset_and_login.setTextColor(resources.getColor(R.color.colorWhiteTitle))
        } else {
            et_reset_and_login.isClickable = true
            et_reset_and_login.isEnabled = true
            et_reset_and_login.setTextColor(resources.getColor(R.color.colorTextBlue))
        }
    }

}
