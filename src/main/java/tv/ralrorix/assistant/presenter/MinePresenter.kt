/*
 * Backs a profile screen with three independent requests: each method calls the shared Api
 * instance, registers the subscription through addSubscription, and forwards the result to a
 * matching success or failure callback on MineView. The methods share no fields and can be called
 * in any order; only apkUpgrade changes global state, by mapping the "ota" domain before its
 * request.
 */
package tv.ralrorix.assistant.presenter

import android.os.Build

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.MineView
import tv.ralrorix.lib.entities.response.ApkResponse
import tv.ralrorix.lib.entities.response.ProfileAbstractResponse
import tv.ralrorix.lib.entities.response.UserResponse
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.http.ApiBase

class MinePresenter(view: MineView) : BasePresenter<MineView>(view) {
    fun profileAbstract() {
        addSubscription(Api.instance().profileAbstract()
                .subscribe(object : RalrorixSubscriber<ProfileAbstractResponse>() {
                    override fun onSuccess(response: ProfileAbstractResponse) {
                        mView.onGetProfileSuccess(response)
                    }

                    // msg may be null and is passed to the view unchanged.
                    override fun onFailure(code: Int, msg: String?) {
                        mView.onGetProfileFailure(code, msg)
                    }
                }))
    }

    fun getUserInfo() {
        addSubscription(Api.instance().getUserInfo()
                .subscribe(object : RalrorixSubscriber<UserResponse>() {
                    override fun onSuccess(response: UserResponse) {
                        mView.onGetUserInfoSuccess(response)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.onGetUserInfoFailure(code, msg)
                    }
                }))
    }

    /**
     * Sends the given version with the device serial from Build.SERIAL; the mapping is put on
     * every call, before the request is built, so the upgrade call resolves against whatever
     * otaBaseUrl returns at that moment.
     */
    fun apkUpgrade(version: String) {
        // Route requests tagged with the "ota" domain to the OTA server
        RetrofitUrlManager.getInstance().putDomain("ota", ApiBase.otaBaseUrl())
        addSubscription(Api.instance().apkUpdate2(version, Build.SERIAL)
                .subscribe(object : RalrorixSubscriber<ApkResponse>() {
                    override fun onSuccess(response: ApkResponse) {
                        mView.onApkUpgradeSuccess(response)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.onApkUpgradeFailure(code, msg)
                    }
                }))
    }
}
