/*
 * Shows a splash screen that either waits briefly and moves on, or first asks the user to accept
 * the service agreement and privacy policy. Acceptance is kept in SPUtils under read_xieyi. When
 * it is already true, initView builds a runnable that onResume posts with a 1500 ms delay and
 * onPause cancels, so leaving the screen stops the jump. Otherwise the consent panel stays visible
 * and its buttons decide: cancel stores false and closes, next stores true and opens
 * LivesActivity. Both policy titles in the consent text become tappable spans that open a web
 * page.
 */
package tv.ralrorix.assistant.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.blankj.utilcode.util.SPUtils

import kotlinx.android.synthetic.main.activity_splash.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.report.DevicesRunWorker
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.utils.permission.PermissionUtil

class SplashActivity : AppCompatActivity() {
    private val splashHandler = Handler()
    /**
     * Stays null until consent has been recorded, so onResume posts nothing while the consent
     * panel is showing.
     */
    private var splashRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        PermissionUtil.requestPermission(this)

        initView()

    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume and removed on pause, so coming back to the screen restarts the
        // full 1500 ms wait.
        splashRunnable?.let { splashHandler.postDelayed(it, 1500) }
    }

    override fun onPause() {
        splashRunnable?.let { splashHandler.removeCallbacks(it) }
        super.onPause()
    }

    fun initView() {
        val read_xieyi = SPUtils.getInstance().getBoolean("read_xieyi", false)
        if (read_xieyi) {
            rl_xieyi.visibility = View.GONE
            splashRunnable = object : Runnable {
                override fun run() {
                    // Logged-in users report an event and go to LivesActivity, and everyone else
                    // goes to LoginActivity; finish then takes the splash off the back stack.
                    if (App.instance().accountService().isLogged) {
                        DevicesRunWorker.reportBuried("1", "", "ralrorix")
                        val intent = Intent(this@SplashActivity, LivesActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                        startActivity(intent)
                    }
                    finish()
                }
            }
        } else {
            rl_xieyi.visibility = View.VISIBLE
        }

        tv_cancel.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Storing false keeps the consent panel showing on the next launch.
            SPUtils.getInstance().put("read_xieyi", false)
            finish()
        }
        tv_next.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            SPUtils.getInstance().put("read_xieyi", true)

            // Opens LivesActivity at once, without the delay or the login check the runnable
            // performs.
            startActivity(Intent(this, LivesActivity::class.java))
            finish()
        }

        val content = "请你务必审慎阅读、充分理解“服务协议”和“营私政策”各条款，包括但不限于：为了向你提供直播，录制等服务，我们需要收集你的设备信息，操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n" +
                "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务"
        var agreementStart: Int = 0
        var agreementEnd: Int = 0

        val style: SpannableStringBuilder = SpannableStringBuilder(content)
        if (!TextUtils.isEmpty(content)) {
            // The search uses the book-title bracket, which skips the earlier mentions of the same
            // terms that use curly quotes. The end index adds 2 so the span also covers the
            // closing bracket.
            agreementStart = content.indexOf("《服", 0, false)
            agreementEnd = content.lastIndexOf("议》") + 2
        }
        var privacyStart = 0
        var privacyEnd = 0

        if (!TextUtils.isEmpty(content)) {
            // Same bracket search as for the agreement, here for the privacy policy title; its end
            // also adds 2 to take in the closing bracket.
            privacyStart = content.indexOf("《隐", 0, false)
            privacyEnd = content.lastIndexOf("策》") + 2
        }
        // EXCLUSIVE_EXCLUSIVE keeps the link from spreading to text inserted at either edge.
        style.setSpan(TextClick("http://b.provider.example/business/help/agreement", this), agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(TextClick("https://static.provider.example/docs/privacy-policy.html", this), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan's
        // onClick.
        tv_content.movementMethod = LinkMovementMethod.getInstance()
        tv_content.text = style


    }


    /**
     * Opens its url through CommonUtils in the given activity and is drawn in a fixed blue with no
     * underline.
     */
    class TextClick(var url: String, var act: Activity) : ClickableSpan() {
        override fun onClick(widget: View?) {
            CommonUtils.gotoWebActivity(act, url)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.setColor(Color.parseColor("#FF0088FF"))
            ds.setUnderlineText(false)
        }
    }


}
