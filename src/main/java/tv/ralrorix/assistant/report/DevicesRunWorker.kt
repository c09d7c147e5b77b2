/*
 * Builds a device and account snapshot and uploads it through Api as a flattened map, for a
 * caller-given upload type, activity id and app. reportBuried fills the request body from the
 * build, the app version, the telephony service and the account service, and stamps it in seconds.
 * It then serialises the body with Gson, turns the JSON into a map and posts it. The reply is
 * subscribed to, but neither success nor failure does anything. The private networkType helper
 * maps NetworkUtils' enum onto label strings.
 */
package tv.ralrorix.assistant.report

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

import com.blankj.utilcode.util.NetworkUtils
import com.ralrorix.stream.utils.GsonUtils

import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.utils.VersionUtil
import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.lib.entities.request.BaseRequstDevicesInfoBody
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.http.Api

object DevicesRunWorker {
    @SuppressLint("MissingPermission")
    fun reportBuried(uploudType:String,activityId:String,app:String) {
        val accountService = app().accountService()
        val infoBody = BaseRequstDevicesInfoBody("3",uploudType,activityId,app)
        infoBody.hardwareersion = android.os.Build.MODEL
        infoBody.softwareVersion =VersionUtil.getVersionName(App.instance())
        infoBody.boxId = ""
        infoBody.androidVersion = Build.VERSION.RELEASE
        val tm = App.instance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A null device id is sent as an empty string, so the field is always present in the map.
        if (tm.deviceId != null) {
            infoBody.imei = tm.deviceId

        } else {
            infoBody.imei = ""
        }
        // Unix time in whole seconds: 1700000000123 ms becomes "1700000000".
        infoBody.ts = (System.currentTimeMillis() / 1000).toString()

        // A null user name or phone number also becomes an empty string.
        val userName = accountService.getUserName()
        infoBody.username = if (userName == null) "" else userName
        val userPhoneNumber = accountService.userPhoneNumber
        infoBody.mobile = if (userPhoneNumber == null) "" else userPhoneNumber
        Api.instance().uploadBuriedMap(GsonUtils.toExposeMap(GsonUtils.toJson(infoBody))).subscribe(object : RalrorixSubscriber<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {

            }

            override fun onFailure(code: Int, msg: String?) {

            }
        })
    }

    private fun networkType(): String {
        val networkType = NetworkUtils.getNetworkType()
        return if (networkType == null) {
            ""

        } else when (networkType) {
            NetworkUtils.NetworkType.NETWORK_WIFI -> "WIFI"

            NetworkUtils.NetworkType.NETWORK_4G -> "4G"

            NetworkUtils.NetworkType.NETWORK_3G -> "3G"

            NetworkUtils.NetworkType.NETWORK_2G -> "2G"

            // An unknown network type is reported as WIRED. No network, and any other type such as
            // 5G, gives an empty string.
            NetworkUtils.NetworkType.NETWORK_UNKNOWN -> "WIRED"

            NetworkUtils.NetworkType.NETWORK_NO -> ""

            else -> ""
        }
    }

    fun app(): App = App.instance()
}
