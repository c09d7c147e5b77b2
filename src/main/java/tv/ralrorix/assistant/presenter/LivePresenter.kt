/*
 * Drives a live-stream screen: REST calls through Api start, stop, delay or immediately begin a
 * stream and page its comments, and each result goes to the LiveView, while an MQTT client
 * delivers real-time danmu for the stream. initMQttMessage must run first: it builds the client
 * and topic, connects, and subscribes only after a successful connect. From then on each message
 * is parsed and, when it passes a filter, handed to the view on the UI thread. releaseMQttClient
 * tears the client down, and initDanMuStatus seeds the danmu preferences on first use.
 */
package tv.ralrorix.assistant.presenter

import android.app.Activity
import android.content.Context

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.stream.L
import com.ralrorix.stream.utils.GsonUtils

import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttMessageListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import rx.Observable
import rx.functions.Action1

import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.LoadingSubscriber
import tv.ralrorix.assistant.utils.AuthUtil
import tv.ralrorix.assistant.view.LiveView
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LiveCommentResponse
import tv.ralrorix.lib.entities.response.LiveResponse
import tv.ralrorix.lib.entities.response.DanmuResponse
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.utils.ValidateUtil

class LivePresenter(view: LiveView) :BasePresenter<LiveView>(view){
    private var danmuStatus =false
    private var mirrorStatus =false
    /**
     * Set by initMQttMessage to "livestream/" plus the live's lsId and read by subscribeToTopic,
     * so it stays null until initMQttMessage has run.
     */
    private var mSubscriptionTopic: String? = null
    /**
     * Replaced with a new client on each initMQttMessage call and set back to null by
     * releaseMQttClient.
     */
    private var mMqttAndroidClient: MqttAndroidClient? = null
    /**
     * True only after a connect attempt has succeeded; a failed connect or a thrown MqttException
     * sets it false.
     */
    private var mMqttAndroidClientIsConnect = false
    // with -Dralrorix.server set: the websockets listener of stubs/server/mosquitto.conf on that host
    private var MQTT_SERVER_URI = System.getProperty("ralrorix.server")?.let { "ws://" + java.net.URI(it).host + ":9001" } ?: "wss://broker.example:443"



    /**
     * Asks liveStatus first. If the stream is already living, the view gets onLiveAlreadyStarted
     * and the empty Observable completes without onNext, so onLiveStarted fires only when the
     * startLive request itself answers. An error from either request reaches onError, which keeps
     * LoadingSubscriber's handling and then calls onliveStartError. The whole chain runs inside
     * the block given to AuthUtil.runIfAuthed.
     */
    fun startLive(act: Activity, lsId: String) {
        AuthUtil.runIfAuthed(act) {
            Api.instance().liveStatus(lsId)
                    .flatMap { response ->
                        if (response.living) {
                            mView.onLiveAlreadyStarted()
                            Observable.empty()
                        } else {
                            Api.instance().startLive(lsId)
                        }
                    }
                    .subscribe(object : LoadingSubscriber<BaseResponse>(act) {
                        override fun onNext(baseResponse: BaseResponse) {
                            mView.onLiveStarted()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            mView.onliveStartError()
                        }
                    })
        }
    }


    fun stopLive(lsId: String) {
        // Both actions are empty, so the result is dropped and the view is never told. The error
        // action keeps RxJava from raising OnErrorNotImplementedException on failure.
        Api.instance().stopLive(lsId)
                .subscribe(Action1{}, Action1{})

    }


    /**
     * Hands the Live from the response to onLiveDelayed; errors get only LoadingSubscriber's own
     * handling, the same as in startNow.
     */
    fun delayLive(context: Context, id: String, time: Int) {
        Api.instance().delayLive(id, time).subscribe(object : LoadingSubscriber<LiveResponse>(context) {
            override fun onNext(liveResponce: LiveResponse) {
                mView?.onLiveDelayed(liveResponce.live)
            }
        })
    }


    fun startNow(context: Context, id: String) {
        Api.instance().startNow(id).subscribe(object : LoadingSubscriber<LiveResponse>(context) {
            override fun onNext(liveResponce: LiveResponse) {
                mView?.onLiveStartNow(liveResponce.live)
            }
        })
    }


    fun initDanMuList(context: Context, live: Live) {
        // The first page is 1; loadMoreDanMuList passes the caller's page through unchanged.
        getLiveComment(context, live,1)

    }

    fun loadMoreDanMuList(context: Context, live: Live,page:Int) {
        getLiveComment(context, live, page)

    }


    /**
     * live and its lsId must be non-null, or the !! checks throw before any request is made. A
     * response whose list is null is skipped silently; otherwise the list and totalCount, as a
     * string, go to onLiveComment. Errors also show the exception message as a toast.
     */
    private fun getLiveComment(context: Context, live: Live?,page:Int) {
        Api.instance().liveComment(live!!.lsId!!,page).subscribe(object : LoadingSubscriber<LiveCommentResponse>(context) {
            override fun onNext(response: LiveCommentResponse?) {
                if(response?.list!=null){

                    val list = response.list!!
                    mView.onLiveComment(list,response.totalCount.toString())

                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ToastUtils.showShort(e.message)
            }
        })

    }
    fun initMQttMessage(context: Context, live: Live) {
        // A fresh random id on every call means the persistent session requested below with
        // isCleanSession = false never matches one that an earlier call left on the broker.
        val clientId =  ValidateUtil.genRandomNum(32)
        mSubscriptionTopic = "livestream/"+live.lsId
        mMqttAndroidClient = MqttAndroidClient(context, MQTT_SERVER_URI, clientId)
        val options =  MqttConnectOptions()
        options.isAutomaticReconnect = true
        options.isCleanSession = false
        // Only a user name is set; no password is passed.
        options.setUserName(App.instance().accountService().lastLoginName)

        try {
            if (!mMqttAndroidClient!!.isConnected) {
                mMqttAndroidClient?.connect(options,null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        mMqttAndroidClientIsConnect = true
                        // Runs only after connecting. Up to 100 messages published while
                        // disconnected are held in memory, not persisted, and once the buffer is
                        // full further ones are refused rather than the oldest being dropped.
                        // Subscribing waits for this success callback because the client must be
                        // connected first.
                        val disconnectedBufferOptions = DisconnectedBufferOptions()
                        disconnectedBufferOptions.isBufferEnabled = true
                        disconnectedBufferOptions.bufferSize = 100
                        disconnectedBufferOptions.isPersistBuffer = false
                        disconnectedBufferOptions.isDeleteOldestMessages = false
                        mMqttAndroidClient?.setBufferOpts(disconnectedBufferOptions)
                        subscribeToTopic()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
                        mMqttAndroidClientIsConnect = false
                        L.d("mSubscriptionTopic:  ",exception.toString())
                    }
                })
            }
        } catch (e: MqttException) {
            // Reached only when connect throws synchronously; asynchronous failures go to
            // onFailure instead.
            mMqttAndroidClientIsConnect = false
            ToastUtils.showShort(e.message)
            e.printStackTrace()
        }
    }

    private fun subscribeToTopic() {
        try {
            // Two subscriptions are made to the same topic at QoS 0. This one only logs a failed
            // subscribe; the second registers the listener that receives the messages.
            mMqttAndroidClient?.subscribe(mSubscriptionTopic, 0, null,object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken) {
                }

                override fun onFailure(syncActionToken: IMqttToken, exception: Throwable) {
                    L.d("mSubscriptionTopic:",exception.toString())
                }

            })
            mMqttAndroidClient?.subscribe(mSubscriptionTopic, 0, object : IMqttMessageListener {
                override fun messageArrived(topic: String, message: MqttMessage) {
                    // The payload text is parsed with Gson into DanmuResponse on the MQTT callback
                    // thread, before doAsync is entered.
                    val response = GsonUtils.toObject(message.toString(), DanmuResponse::class.java)
                    val danmuInfo=response.data
                    val type=response.type
                    val mOfficial =response.data?.official
                    // Parse off the UI thread, then hand official danmu types to the view
                    this@LivePresenter.doAsync {
                        uiThread {
                            // Only danmu with content and an official value of "0", "1" or "6"
                            // reach the view, so official "2" or a null data block is dropped.
                            // Anko's uiThread skips this block if the presenter has already been
                            // garbage-collected.
                            if (danmuInfo?.content!=null&&(mOfficial=="0"||mOfficial=="1"||mOfficial=="6")){
                                mView?.realTimeUpdateDanMuList(danmuInfo)
                            }
                        }
                    }
                }

            })
        } catch (e: Exception) {
            System.err.println("Exception whilst subscribing")
            ToastUtils.showShort(e.message)
            e.printStackTrace()
        }
    }



    /**
     * Disconnects before unregistering the client's resources, then clears the reference so the
     * next initMQttMessage builds a new client. With no client it does nothing.
     */
    fun releaseMQttClient() {
        if (mMqttAndroidClient != null) {
            mMqttAndroidClient?.disconnect()
            mMqttAndroidClient?.unregisterResources()
            mMqttAndroidClient = null
        }
    }

    /**
     * SPUtils returns false for a missing key, so the first call on a device writes both flags.
     * Later calls find DANMU_INIT true and leave DANMU_SWITCH unchanged.
     */
    fun initDanMuStatus() {
        danmuStatus = SPUtils.getInstance().getBoolean(SpConstant.DANMU_INIT)
        if (!danmuStatus) {// first run: mark as initialised and switch danmu on
            SPUtils.getInstance().put(SpConstant.DANMU_INIT, true)
            SPUtils.getInstance().put(SpConstant.DANMU_SWITCH, true)
        }
    }


}
