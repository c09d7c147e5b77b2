package tv.ralrorix.assistant.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.stream.L

import java.net.URLEncoder

import kotlinx.android.synthetic.main.ui_auth.*

import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttMessageListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseActivity
import tv.ralrorix.assistant.base.LoadingSubscriber
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.entities.model.Authorization
import tv.ralrorix.lib.entities.response.AuthResponse
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.utils.ValidateUtil

class AuthActivity : BaseActivity(), TextWatcher {

    private var mQttAndroidClient: MqttAndroidClient? = null
    private var mSubscriptionTopic: String? = null
    private var mAuthSuccess: Boolean? = false

    companion object {

        private val TAG = "AuthActivity"

        val AUTH_REQUEST_CODE = 112

        val AUTH_RESULT_SUCCESS = 120

        val AUTH_RESULT_FAILED = 121

        fun start(act: Activity) {

            val intent = Intent(act, AuthActivity::class.java)

            act.startActivityForResult(intent, AUTH_REQUEST_CODE)
        }
    }

    override fun init(savedInstanceState: Bundle?) {

        setupToolbar()

        et_id.setOnEditorActionListener { _, _, _ ->

            verify()
            return@setOnEditorActionListener false
        }

        btn_auth.setOnClickListener { view ->

            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }

            verify()
        }

        btn_auth.isEnabled = false

        btn_auth.isActivated = false

        et_name.addTextChangedListener(this)

        et_id.addTextChangedListener(this)
    }

    /**
     * Setup toolbar
     */
    private fun setupToolbar() {

        auth_back.setOnClickListener { view ->

            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }

            setResult(AUTH_RESULT_FAILED)

            onBackPressed()
        }

        setFullScreenShow(FullScreenMode.WITHTITLE)
    }

    /**
     * After Text Changed
     * @param s editable
     */
    override fun afterTextChanged(s: Editable?) {

        val name = et_name.text.toString()

        val id = et_id.text.toString()

        if (name.trim() != "" && id.trim() != "") {
            btn_auth.isActivated = true

            btn_auth.isEnabled = true
        } else {
            btn_auth.isActivated = false

            btn_auth.isEnabled = false
        }
    }

    /**
     * Verify the input info
     */
    fun verify() {

        KeyboardUtils.hideSoftInput(this)

        val name = et_name.text.toString().trim()

        val id = et_id.text.toString().trim()

        if (name.isEmpty()) {

            ToastUtils.showShort(getString(R.string.auth_please_input_name))

            return
        }

        Api.instance().verify(name, id).subscribe(object: LoadingSubscriber<AuthResponse>(this) {

            override fun onNext(response: AuthResponse) {

                if (response.certifyUrl != null) {

                    doVerify(response.certifyUrl as String)

                    initMQttMessage(response)
                }
            }

            override fun onError(e: Throwable) {

                super.onError(e)
            }
        })
    }

    /**
     * Do the verify action
     * @param certifyUrl alipay url
     */
    private fun doVerify(certifyUrl: String) {

        if (hasApplication()) {

            val intent = Intent(Intent.ACTION_VIEW)

            intent.data = Uri.parse("alipays://platformapi/startapp?appId=20000067" +
                    "&url=" + URLEncoder.encode(certifyUrl))

            startActivity(intent)
        } else {

            AlertDialog.Builder(this).setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的"
                    ) { dialog, which ->

                        val intent = Intent(Intent.ACTION_VIEW)

                        intent.data = Uri.parse("https://m.alipay.com")

                        startActivity(intent)
                    }
                    .setNegativeButton("算了") { dialog, which ->

                        dialog.dismiss()
                    }
                    .show()
        }
    }

    /**
     * Has alipay client in the device
     */
    private fun hasApplication(): Boolean {

        val packageManager = getPackageManager()

        val intent = Intent(Intent.ACTION_VIEW)

        intent.data = Uri.parse("alipays://")

        val list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER)

        return list != null && list.size > 0
    }

    /**
     * Authorization mode
     */
    override fun viewAuthorization(): Authorization {

        return Authorization(Authorization.LOGGED)
    }

    /**
     * Set layout resource
     */
    override fun setLayoutResource(): Int {

        return R.layout.ui_auth
    }

    /**
     * On before text changed
     * @param s text string
     * @param start start position
     * @param count count position
     * @param after after position
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    /**
     * On text changed
     * @param s text string
     * @param start start position
     * @param before before position
     * @param count count position
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onDestroy() {

        super.onDestroy()

        mQttAndroidClient?.let {
            if (it.isConnected) {
                mQttAndroidClient?.unsubscribe(mSubscriptionTopic)
                mQttAndroidClient?.disconnect()
            }
            mQttAndroidClient?.unregisterResources()
        }
    }

    /**
     * Init the mqtt client
     * @param authResponse // authorization response.
     */
    private fun initMQttMessage(authResponse: AuthResponse) {

        val clientId = ValidateUtil.genRandomNum(32)

        val bizNo = authResponse.bizNo as String

        mSubscriptionTopic = "/certification/" +
                App.instance().accountService().userId +
                "/" +
                bizNo +
                "/status"

        mQttAndroidClient?.let {
            if (it.isConnected) {
                it.disconnect()
            }
            it.unregisterResources()
        }

        // mqtt client android
        mQttAndroidClient = MqttAndroidClient(applicationContext,
                Constants.MQTT_SERVER_URI, clientId)

        val mqttConnectOptions = MqttConnectOptions()

        mqttConnectOptions.isAutomaticReconnect = true

        mqttConnectOptions.isCleanSession = false

        mqttConnectOptions.userName = App.instance().accountService().lastLoginName

        try {

            mQttAndroidClient?.let {

                it.connect(mqttConnectOptions, null, object : IMqttActionListener {

                    /**
                     * Success
                     * @param asyncActionToken This parameter allows linking of an asynchronous
                     * action with the callback. This token will have been returned at the point
                     * the action was initiated and will be passed in as a parameter to listener.
                     */
                    override fun onSuccess(asyncActionToken: IMqttToken) {

                        L.d("AUTH_ALIPAY", "auth mqtt connect success")

                        val disconnectedBufferOptions = DisconnectedBufferOptions()

                        disconnectedBufferOptions.isBufferEnabled = true

                        disconnectedBufferOptions.bufferSize = 100

                        disconnectedBufferOptions.isPersistBuffer = false

                        disconnectedBufferOptions.isDeleteOldestMessages = false

                        mQttAndroidClient?.setBufferOpts(disconnectedBufferOptions)

                        subscribeToTopic()
                    }

                    /**
                     * Failure
                     * @param asyncActionToken This parameter allows linking of an asynchronous
                     * action with the callback. This token will have been returned at the point
                     * the action was initiated and will be passed in as a parameter to listener.
                     * @param exception The reason for the failure.
                     */
                    override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {

                        L.d("AUTH_ALIPAY", "auth failed " + exception)
                    }
                })
            }
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    /**
     * Subscribe to the Topic
     */
    fun subscribeToTopic() {

        try {

            mQttAndroidClient?.let {

                it.subscribe(mSubscriptionTopic, 0/* qos */,
                        null, object : IMqttActionListener {

                    /**
                     * Success
                     * @param asyncActionToken This parameter allows linking of an asynchronous
                     * action with the callback. This token will have been returned at the point
                     * the action was initiated and will be passed in as a parameter to
                     * listener.
                     */
                    override fun onSuccess(asyncActionToken: IMqttToken) {

                        L.d("AUTH_ALIPAY", "auth subscribeToTopic onSuccess")
                    }

                    /**
                     * Failure
                     * @param syncActionToken This parameter allows linking of an
                     * asynchronous action with the callback. This token will have been returned
                     * at the point the action was initiated and will be passed in as a parameter
                     * to listener.
                     * @param exception The reason for the failure.
                     */
                    override fun onFailure(syncActionToken: IMqttToken, exception: Throwable) {

                        L.d("AUTH_ALIPAY", "auth subscribeToTopic onFailure   " + exception)
                    }
                })
            }

            mQttAndroidClient?.let {

                it.subscribe(mSubscriptionTopic, 0/*qos*/, object : IMqttMessageListener {

                    /**
                     * Message arrived
                     * @param s topic;
                     * @param message info
                     */
                    override fun messageArrived(s: String, message: MqttMessage) {

                        L.d("AUTH_ALIPAY", "auth message Arrived!   "
                                + mAuthSuccess + "  "
                                + message + "   "
                                + s + "  ")

                        if (mAuthSuccess!!) {
                            return
                        }

                        val authInfo = message.toString()

                        if ("true".contentEquals(authInfo)) {

                            App.instance().accountService().auth(true)

                            ToastUtils.showLong(getString(R.string.auth_success))

                            mAuthSuccess = true
                            // 结束实勘活动.
                            ActivityUtils.finishActivity(PortraitLiveActivity::class.java)
                            // set result.
                            setResult(AUTH_RESULT_SUCCESS)
                            // 活动结束
                            finish()
                        } else {

                            ToastUtils.showShort(getString(R.string.auth_failed))
                        }
                    }
                })
            }
        } catch (e: MqttException) {

            System.err.println("Exception whilst subscribing")

            e.printStackTrace()
        }
    }
}
