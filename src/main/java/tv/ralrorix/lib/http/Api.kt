/*
 * Wraps the app's HTTP calls as RxJava 1 Observables. Each method forwards its arguments to one of
 * four service objects supplied by ApiBase (apiSpec, apiSpecSprite, apiSpecTianyi, apiSpecYolo)
 * and runs the result through a shared transformer with compose. Calls on the Tianyi service use
 * transTianyi; all others use trans. Most Tianyi calls first fetch extra credentials from
 * generateExtraTianyiInfo and return an empty Observable when none are available. Callers reach
 * everything through the one cached instance from instance().
 */
package tv.ralrorix.lib.http

import rx.Observable
import tv.ralrorix.lib.entities.request.BaseRequstDevicesInfoBody
import tv.ralrorix.lib.entities.response.ApkResponse
import tv.ralrorix.lib.entities.response.AuthResponse
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.EmailValidateResponse
import tv.ralrorix.lib.entities.response.EmailVerificationCodeResponse
import tv.ralrorix.lib.entities.response.EnterpriseResponse
import tv.ralrorix.lib.entities.response.EnterpriseTradeResponse
import tv.ralrorix.lib.entities.response.EnterpriseUpgradeResultResponse
import tv.ralrorix.lib.entities.response.LatestRtmpLiveResponse
import tv.ralrorix.lib.entities.response.LiveCommentResponse
import tv.ralrorix.lib.entities.response.LiveResponse
import tv.ralrorix.lib.entities.response.LiveRoomResponce
import tv.ralrorix.lib.entities.response.LivesResponce
import tv.ralrorix.lib.entities.response.LogOssBean
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.entities.response.MaterialVideoResponse
import tv.ralrorix.lib.entities.response.NewOtaResponse
import tv.ralrorix.lib.entities.response.OnlineResponse
import tv.ralrorix.lib.entities.response.OssResponse
import tv.ralrorix.lib.entities.response.OtaResponse
import tv.ralrorix.lib.entities.response.OverSeaAllBindListResponse
import tv.ralrorix.lib.entities.response.OverSeaBindListResponse
import tv.ralrorix.lib.entities.response.OverSeaCurrentLivesResponce
import tv.ralrorix.lib.entities.response.OverSeaCustomUrlResponse
import tv.ralrorix.lib.entities.response.OverSeaGetUserResponse
import tv.ralrorix.lib.entities.response.OverSeaLivesResponce
import tv.ralrorix.lib.entities.response.OverSeaLoginResponse
import tv.ralrorix.lib.entities.response.OverSeaPlatformListResponse
import tv.ralrorix.lib.entities.response.OverSeaRegisterResponse
import tv.ralrorix.lib.entities.response.PipLivesResponse
import tv.ralrorix.lib.entities.response.PlayScriptCardResponse
import tv.ralrorix.lib.entities.response.PlayScriptResponse
import tv.ralrorix.lib.entities.response.PosterResponse
import tv.ralrorix.lib.entities.response.ProfileAbstractResponse
import tv.ralrorix.lib.entities.response.PublishGroupsResponse
import tv.ralrorix.lib.entities.response.RegisterResponse
import tv.ralrorix.lib.entities.response.RtmpLivesResponce
import tv.ralrorix.lib.entities.response.ShareCountResponse
import tv.ralrorix.lib.entities.response.StatusResponse
import tv.ralrorix.lib.entities.response.TianyiRtmpAddressResponse
import tv.ralrorix.lib.entities.response.TimeResponce
import tv.ralrorix.lib.entities.response.UserInfoResponse
import tv.ralrorix.lib.entities.response.UserResponse
import tv.ralrorix.lib.entities.response.VersionResponce
import tv.ralrorix.lib.entities.response.WaterMarkResponse
import tv.ralrorix.lib.entities.response.WaterMarksResponse
import tv.ralrorix.lib.entities.response2.LiveControlResponse
import tv.ralrorix.lib.entities.response2.LiveModifyTianyi
import tv.ralrorix.lib.entities.response2.LivesResponceTianyi
import tv.ralrorix.lib.entities.response2.LoginResponseTianyi
import tv.ralrorix.lib.entities.response2.RegisterResponseTianyi
import tv.ralrorix.lib.entities.response2.TianyiResponse

/**
 * Adds no fields of its own. All service factories, transformers and the credential helper come
 * from ApiBase, so changing how requests are built or responses are unwrapped happens there, not
 * here.
 */
class Api : ApiBase() {

    companion object {
        /**
         * Holds the shared instance. It stays null until the first instance() call and is never
         * reset afterwards.
         */
        private var api: Api? = null

        /**
         * Creates the Api on the first call and hands back that same object on every later call.
         * The !! reads the field that was assigned just above when it was null.
         */
        fun instance(): Api {
            if (api == null) {
                api = Api()
            }
            return api!!
        }
    }

    /**
     * Sets the shape most methods below follow: call the main service with the caller's arguments
     * unchanged, then compose(trans()). Every subscriber therefore sees the response only after
     * ApiBase's transformer has handled it.
     */
    fun login(user: String, password: String): Observable<LoginResponse> {
        return apiSpec().login(user, password).compose(trans())
    }

    fun getUserInfo(): Observable<UserResponse> {
        return apiSpec().getUserInfo().compose(trans())
    }

    /**
     * Unlike apkUpdate, the product argument is fixed to the literal "apk-updater", so callers
     * supply only the version and serial.
     */
    fun apkUpdate2(version: String, serial: String): Observable<ApkResponse> {
        return apiSpec().apkUpdate2("apk-updater", version, serial).compose(trans())
    }

    /**
     * Sends the device info as a typed body. uploadBuriedMap below hits the same service method
     * name with a plain string map, and Kotlin picks the overload by the argument's type.
     */
    fun uploadBuried(requestDevicesInfoBody: BaseRequstDevicesInfoBody): Observable<BaseResponse> {
        return apiSpec().uploadBuried(requestDevicesInfoBody).compose(trans())
    }

    fun uploadBuriedMap(requestMap: Map<String, String>): Observable<BaseResponse> {
        return apiSpec().uploadBuried(requestMap).compose(trans())
    }

    /**
     * Chooses the endpoint by whether email is empty. For example, email "" with phone
     * "13800000000" goes to registerByPhone, and the email value is dropped. Any non-empty email,
     * even one made only of spaces, goes to register with all six fields.
     */
    fun register(username: String, password: String, email: String, phone: String, qq: String, from: String): Observable<RegisterResponse> {
        if (email.length != 0)
            return apiSpec().register(username, password, email, phone, qq, from).compose(trans())
        else
            return apiSpec().registerByPhone(username, password, phone, qq, from).compose(trans())
    }

    /**
     * Unlike register above, this always uses the email endpoint and does not check whether email
     * is empty.
     */
    fun assistantRegister(username: String, password: String, email: String, phone: String, qq: String, from: String): Observable<RegisterResponse> {
        return apiSpec().register(username, password, email, phone, qq, from).compose(trans())
    }

    /**
     * Same fields as assistantRegister plus channel, which is sent to a separate registerChannel
     * service method.
     */
    fun assistantChannelRegister(username: String, password: String, email: String, phone: String, qq: String, from: String, channel: String): Observable<RegisterResponse> {
        return apiSpec().registerChannel(username, password, email, phone, qq, from, channel).compose(trans())
    }

    /**
     * Page and page size are passed as strings exactly as given. No parsing or range check happens
     * here.
     */
    fun assistantShareCount(page: String, pageSize: String): Observable<ShareCountResponse> {
        return apiSpec().getShareCount(page, pageSize).compose(trans())
    }

    fun registerByPhone(username: String, password: String, phone: String, qq: String, from: String): Observable<RegisterResponse> {
        return apiSpec().registerByPhone(username, password, phone, qq, from).compose(trans())
    }

    fun sendRegisterSms(phone: String): Observable<BaseResponse> {
        return apiSpec().sendRegisterSms(phone).compose(trans())
    }

    fun checkSmsCode(phone: String, code: String): Observable<BaseResponse> {
        return apiSpec().checkSmsCode(phone, code).compose(trans())
    }

    fun sendResetSms(phone: String): Observable<BaseResponse> {
        return apiSpec().sendResetSms(phone).compose(trans())
    }

    fun checkPhoneAlreay(phone: String): Observable<BaseResponse> {
        return apiSpec().checkPhoneAlreay(phone).compose(trans())
    }

    fun checkPhone(phone: String): Observable<BaseResponse> {
        return apiSpec().checkPhone(phone).compose(trans())
    }

    fun resetPassword(phone: String, password: String, code: String): Observable<BaseResponse> {
        return apiSpec().resetPassword(phone, password, code).compose(trans())
    }

    fun startLiveroom(title: String): Observable<LiveRoomResponce> {
        return apiSpec().startLiveroom(title).compose(trans())
    }

    fun stopLiveroom(): Observable<BaseResponse> {
        return apiSpec().stopLiveroom().compose(trans())
    }

    fun liveOnlineCount(): Observable<OnlineResponse> {
        return apiSpec().liveOnlineCount().compose(trans())
    }

    /**
     * Takes a numeric user id instead of credentials and returns the same LoginResponse type as
     * login.
     */
    fun scanLogin(userId: Int): Observable<LoginResponse> {
        return apiSpec().scanLogin(userId).compose(trans())
    }

    fun greenScreenCheckCode(code: String): Observable<BaseResponse> {
        return apiSpec().greenScreenCheckCode(code).compose(trans())
    }

    fun greenScreenGetCheckStatus(): Observable<BaseResponse> {
        return apiSpec().greenScreenGetCheckStatus().compose(trans())
    }

    fun lives(page: Int): Observable<LivesResponce> {
        return apiSpec().lives(page).compose(trans())
    }

    fun rtmpLives(page: Int): Observable<RtmpLivesResponce> {
        return apiSpec().rtmpLives(page).compose(trans())
    }

    fun latestLive(): Observable<LatestRtmpLiveResponse> {
        return apiSpec().latestRtmpLive().compose(trans())
    }

    fun getRtmpLiveById(id: String): Observable<LatestRtmpLiveResponse> {
        return apiSpec().getRtmpLiveById(id).compose(trans())
    }

    fun logOssToken(url: String): Observable<LogOssBean> {
        return apiSpec().getLogOssToken(url).compose(trans())
    }

    /**
     * A null time is passed through to the service as null. No default start time is filled in
     * here.
     */
    fun createLive(title: String, screenType: String, time: Long?): Observable<BaseResponse> {
        return apiSpec().createLive(title, screenType, time).compose(trans())
    }

    /**
     * title, coverUrl and startTime may each be null and are forwarded unchanged. What a null
     * field means is decided by the service layer.
     */
    fun updateLive(id: String, title: String?, coverUrl: String?, startTime: Long?): Observable<LiveResponse> {
        return apiSpec().updateLive(id, title, coverUrl, startTime).compose(trans())
    }

    /**
     * Takes a String id and goes to the main service. The deleteLive(roomId: Int) further down
     * goes to the Tianyi service, and the argument's type alone decides which one runs.
     */
    fun deleteLive(id: String): Observable<BaseResponse> {
        return apiSpec().deleteLive(id).compose(trans())
    }

    fun deleteRtmpLive(id: String): Observable<BaseResponse> {
        return apiSpec().deleteRtmpLive(id).compose(trans())
    }

    fun startLive(streamId: String): Observable<BaseResponse> {
        return apiSpec().startLive(streamId).compose(trans())
    }

    fun liveStatus(lsId: String): Observable<StatusResponse> {
        return apiSpec().liveStatus(lsId).compose(trans())
    }

    fun stopLive(streamId: String): Observable<BaseResponse> {
        return apiSpec().stopLive(streamId).compose(trans())
    }

    fun startNow(id: String): Observable<LiveResponse> {
        return apiSpec().startNow(id).compose(trans())
    }

    /**
     * When page is omitted it defaults to 1, so the first page of comments is requested.
     */
    fun liveComment(lsId: String, page: Int = 1): Observable<LiveCommentResponse> {
        return apiSpec().liveComment(lsId, page).compose(trans())
    }

    fun delayLive(id: String, minutes: Int): Observable<LiveResponse> {
        return apiSpec().delayLive(id, minutes).compose(trans())
    }

    fun checkUpdate(): Observable<VersionResponce> {
        return apiSpec().checkUpdate().compose(trans())
    }

    fun verify(name: String, id: String): Observable<AuthResponse> {
        return apiSpec().verify(name, id).compose(trans())
    }

    fun report(boxId: String, username: String, mobile: String, status: String, data: String): Observable<BaseResponse> {
        return apiSpec().report(boxId, username, mobile, status, data).compose(trans())
    }

    /**
     * type defaults to null and is forwarded as is. Unlike the getWaterMark* methods, this never
     * routes to the sprite service.
     */
    fun saveWaterMarkInfo(data: String, type: String? = null): Observable<BaseResponse> {
        return apiSpec().saveWaterMarkInfo(data, type).compose(trans())
    }

    fun getAllWaterMarks(): Observable<WaterMarksResponse> {
        return apiSpec().getAllWaterMarks().compose(trans())
    }

    fun switchWaterMark(status: Int): Observable<BaseResponse> {
        return apiSpec().switchWaterMark(status).compose(trans())
    }

    fun getWaterMarkInfo(type: String? = null): Observable<WaterMarkResponse> {
        // Routes on null rather than on a specific value. A null type goes to the main service
        // (which receives null), while any non-null type, not only "api.sprite", goes to the
        // sprite service.
        return if (type == null) apiSpec().getWaterMarkInfo(type).compose(trans()) else apiSpecSprite().getWaterMarkInfo(type).compose(trans())
    }

    fun getWaterMarks(page: Int, type: String? = null): Observable<WaterMarksResponse> {
        // Only the exact string "api.sprite" selects the sprite service, which is then always
        // asked for the "ALL" filter. Any other value, including null, uses the main service with
        // the page alone.
        return if (type == "api.sprite") {
            apiSpecSprite().getWaterMarks(page, "ALL").compose(trans())
        } else {
            apiSpec().getWaterMarks(page).compose(trans())
        }
    }

    fun getWaterMarks(page: Int, type: String? = null, isGreen: Boolean = false): Observable<WaterMarksResponse> {
        // With type "api.sprite", isGreen picks the sprite call. true calls it without a filter
        // and false adds "ALL", so getWaterMarks(1, "api.sprite", false) matches the two-argument
        // overload. For any other type, isGreen is ignored.
        return if (type == "api.sprite") {
            if (isGreen) {
                apiSpecSprite().getWaterMarks(page).compose(trans())
            } else {
                apiSpecSprite().getWaterMarks(page, "ALL").compose(trans())
            }
        } else {
            apiSpec().getWaterMarks(page).compose(trans())
        }
    }

    fun getPlayScripts(page: Int, type: String? = null): Observable<PlayScriptResponse> {
        // Same routing rule as getWaterMarks: exact "api.sprite" uses the sprite service, anything
        // else uses the main one, and page is passed through either way.
        return if (type == "api.sprite") {
            apiSpecSprite().getPlayScripts(page).compose(trans())
        } else {
            apiSpec().getPlayScripts(page).compose(trans())
        }
    }

    fun getPlayScriptCards(playscriptId: String, page: Int, pageSize: Int, type: String? = null): Observable<PlayScriptCardResponse> {
        // Routes on the exact "api.sprite" value like the other sprite-aware methods. Both
        // branches send playscriptId, page and pageSize unchanged.
        if (type == "api.sprite") {
            return apiSpecSprite().getPlayScriptCards(playscriptId, page, pageSize).compose(trans())
        } else {
            return apiSpec().getPlayScriptCards(playscriptId, page, pageSize).compose(trans())
        }
    }

    fun serverTime(): Observable<TimeResponce> {
        return apiSpec().serverTime().compose(trans())
    }

    fun getOssPassCheck(): Observable<OssResponse> {
        return apiSpec().getOssPassCheck().compose(trans())
    }

    fun getPipLivesActivity(page: Int, actId: String): Observable<PipLivesResponse> {
        return apiSpec().getPipLivesActivity(page, actId).compose(trans())
    }

    fun getMaterialVideos(page: Int): Observable<MaterialVideoResponse> {
        return apiSpec().getMaterialVideos(page).compose(trans())
    }

    /**
     * The OTA and APK update wrappers differ only in which service method they call. The OTA ones
     * also carry a system argument, and none of them transform their inputs.
     */
    fun otaUpdate(product: String, version: String, system: String, serial: String): Observable<OtaResponse> {
        return apiSpec().otaUpdate(product, version, system, serial).compose(trans())
    }

    fun apkUpdate(product: String, version: String, serial: String): Observable<ApkResponse> {
        return apiSpec().apkUpdate(product, version, serial).compose(trans())
    }

    fun otaMaxUpdate(product: String, version: String, system: String, serial: String): Observable<OtaResponse> {
        return apiSpec().otaMaxUpdate(product, version, system, serial).compose(trans())
    }

    fun apkMaxUpdate(product: String, version: String, serial: String): Observable<ApkResponse> {
        return apiSpec().apkMaxUpdate(product, version, serial).compose(trans())
    }

    fun otaKuaishouMaxUpdate(product: String, version: String, system: String, serial: String): Observable<OtaResponse> {
        return apiSpec().otaKuaishouMaxUpdate(product, version, system, serial).compose(trans())
    }

    fun apkKuaishouMaxUpdate(product: String, version: String, serial: String): Observable<ApkResponse> {
        return apiSpec().apkKuaishouMaxUpdate(product, version, serial).compose(trans())
    }

    /**
     * Overloads the four-argument otaMaxUpdate by arity. Three strings select otaMaxUpdate2 and
     * return NewOtaResponse instead of OtaResponse.
     */
    fun otaMaxUpdate(boxId: String, productType: String, installPackageType: String): Observable<NewOtaResponse> {
        return apiSpec().otaMaxUpdate2(boxId, productType, installPackageType).compose(trans())
    }

    fun posterBanner(type: Int): Observable<PosterResponse> {
        return apiSpec().posterBanner(type).compose(trans())
    }

    fun posterClick(type: Int): Observable<PosterResponse> {
        return apiSpec().posterClick(type).compose(trans())
    }

    fun profileAbstract(): Observable<ProfileAbstractResponse> {
        return apiSpec().profileAbstract().compose(trans())
    }

    fun enterpriseUpgradeData(): Observable<EnterpriseResponse> {
        return apiSpec().enterpriseUpgradeData().compose(trans())
    }

    fun enterpriseUpgrade(withholding: String, type: String): Observable<EnterpriseTradeResponse> {
        return apiSpec().enterpriseUpgrade(withholding, type).compose(trans())
    }

    fun getEnterpriseUpgradeResult(chargeId: String): Observable<EnterpriseUpgradeResultResponse> {
        return apiSpec().getEnterpriseUpgradeResult(chargeId).compose(trans())
    }

    fun loginForUserTianyi(user: String, password: String): Observable<LoginResponseTianyi> {
        // Sends the fixed login-type value 1 alongside the credentials. loginForPhoneTianyi sends
        // 2 and autoLogin sends 3, and all three return LoginResponseTianyi.
        return apiSpecTianyi().loginForUser(user, password, 1).compose(transTianyi())
    }

    fun loginForPhoneTianyi(phone: String, vpassword: String): Observable<LoginResponseTianyi> {
        return apiSpecTianyi().loginForPhone(phone, vpassword, 2).compose(transTianyi())
    }

    fun registerForPhoneTianyi(phoneNum: String, password: String, vpassword: String): Observable<RegisterResponseTianyi> {
        // The caller supplies only the phone, password and SMS code. The first two service
        // arguments are fixed constants here.
        return apiSpecTianyi().register(0, phoneNum, "", password, vpassword).compose(transTianyi())
    }

    fun sendRegisterSmsTianyi(phoneNum: String): Observable<TianyiResponse> {
        // The SMS wrappers differ only in the scene string ("reg", "login" or "updatepwd"). Each
        // also sends System.currentTimeMillis() read at the moment the Observable is built, in
        // milliseconds.
        return apiSpecTianyi().sendSms("reg", phoneNum, System.currentTimeMillis()).compose(transTianyi())
    }

    fun modifyPassword(vpassword: String, phoneNum: String, password: String): Observable<BaseResponse> {
        // Declared to return BaseResponse yet composed with transTianyi, because it goes to the
        // Tianyi service like the other Tianyi calls.
        return apiSpecTianyi().modifyPassword(vpassword, phoneNum, password).compose(transTianyi())
    }

    fun sendLoginSmsTianyi(phoneNum: String): Observable<BaseResponse> {
        return apiSpecTianyi().sendSms("login", phoneNum, System.currentTimeMillis()).compose(transTianyi())
    }

    fun sendModifySmsTianyi(phoneNum: String): Observable<BaseResponse> {
        return apiSpecTianyi().sendSms("updatepwd", phoneNum, System.currentTimeMillis()).compose(transTianyi())
    }

    fun tryuseLive(userId: Long): Observable<BaseResponse> {
        // Sets the pattern for the credentialed Tianyi calls. If generateExtraTianyiInfo returns
        // null, the method returns Observable.empty(), which completes without emitting, so onNext
        // never runs and no error is raised. Otherwise token, imei and userToken are unwrapped
        // with !!, and a null among them throws at call time, before any Observable exists.
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().tryuseLiveTianyi(userId, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun getTianyiRtmpAddress(userId: Long, roomId: Int): Observable<TianyiRtmpAddressResponse> {
        // The credentials are checked only as a gate. When present they are discarded and not
        // sent, so the request carries just userId and roomId.
        generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().getRtmpAddress(userId, roomId).compose(transTianyi())
    }

    fun modifyPriseInfo(enterpriseName: String): Observable<BaseResponse> {
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().modifyPriseInfo(enterpriseName, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun createLiveTianyi(liveTitle: String, liveStartTime: String, viewAuthorized: Int): Observable<BaseResponse> {
        // liveStartTime is a String here, unlike the Long times used by the main and overseas
        // createLive calls. It is forwarded as given together with the credential fields.
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().createLive(liveTitle, liveStartTime, viewAuthorized, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun autoLogin(userId: Long, loginToken: String): Observable<LoginResponseTianyi> {
        // Uses a stored userId and loginToken instead of a password and needs no extra
        // credentials, so it never short-circuits to an empty Observable.
        return apiSpecTianyi().autoLogin(userId, loginToken, 3).compose(transTianyi())
    }

    fun livesTianyi(pageNo: Int, pageSize: Int): Observable<LivesResponceTianyi> {
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        // info.loginUserId is sent twice, once as the user whose lives are listed and once among
        // the credential fields, and the platform is fixed to "Android".
        return apiSpecTianyi().lives(info.loginUserId, pageNo, pageSize, "Android", info.token!!, info.time, info.imei!!,
                info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun deleteLive(roomId: Int): Observable<TianyiResponse> {
        // Selected over deleteLive(id: String) when the argument is an Int. It returns
        // TianyiResponse and, like the other credentialed calls, yields an empty Observable
        // without credentials.
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().deleteLive(info.loginUserId, "Android", roomId, info.token!!, info.time, info.imei!!, info.loginUserId,
                info.userToken!!).compose(transTianyi())
    }

    fun modifyLiveTianyi(roomId: Int, liveTitle: String, liveStartTime: String, viewAuthorized: Int, liveSwitch: Int): Observable<LiveModifyTianyi> {
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        // All of the caller's live fields are forwarded unchanged. The login user id is taken from
        // the credentials rather than from a parameter.
        return apiSpecTianyi().modifyLive(info.loginUserId, roomId, liveTitle, liveStartTime, viewAuthorized, liveSwitch, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun startLiveTianyi(roomId: Int): Observable<LiveControlResponse> {
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        // The four room-control wrappers differ only in the fourth argument of liveroomControl: 1
        // here, 2 in pause, 3 in stop and 4 in resore. info.userToken is passed twice, once before
        // the token and once as the last credential.
        return apiSpecTianyi().liveroomControl(info.loginUserId, "Android", roomId, 1, info.userToken!!, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun resoreLiveTianyi(roomId: Int): Observable<LiveControlResponse> {
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().liveroomControl(info.loginUserId, "Android", roomId, 4, info.userToken!!, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun pauseLiveTianyi(roomId: Int): Observable<LiveControlResponse> {
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().liveroomControl(info.loginUserId, "Android", roomId, 2, info.userToken!!, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    fun stopLiveTianyi(roomId: Int): Observable<LiveControlResponse> {
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().liveroomControl(info.loginUserId, "Android", roomId, 3, info.userToken!!, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    /**
     * 获取他人的 直播列表
     */
    fun getOtherLivesTianyi(pageNo: Int, pageSize: Int): Observable<LivesResponceTianyi> {
        // Differs from livesTianyi by calling livesOther with an extra fixed value 1 after the
        // platform string. The paging and credential arguments stay the same.
        val info: ApiBase.TianyiExtraInfo = generateExtraTianyiInfo() ?: return Observable.empty()
        return apiSpecTianyi().livesOther(info.loginUserId, pageNo, pageSize, "Android", 1, info.token!!, info.time, info.imei!!, info.loginUserId, info.userToken!!).compose(transTianyi())
    }

    /**
     *
     * 退出登录
     */
    fun overSeaLoginOut(): Observable<BaseResponse> {
        // Overseas calls go to apiSpecYolo but use the common trans() transformer rather than
        // transTianyi. None of them require Tianyi credentials, so they never return an empty
        // Observable by themselves.
        return apiSpecYolo().loginOut().compose(trans())
    }

    /**
     * 获取用户信息
     */
    fun overSeaGetUser(): Observable<OverSeaGetUserResponse> {
        return apiSpecYolo().getUser().compose(trans())
    }

    /**
     *
     * 获取已经绑定的账户
     */
    fun overSeaGetAccountList(): Observable<OverSeaBindListResponse> {
        return apiSpecYolo().getAccountList().compose(trans())
    }

    /**
     *
     * 获取海外平台数据
     */
    fun overSeaGetPlatformList(platform: Int): Observable<OverSeaPlatformListResponse> {
        return apiSpecYolo().getPlatformList(platform).compose(trans())
    }

    fun overSeaDeletePlatformAccount(bindId: Int, pubId: Int = 0): Observable<BaseResponse> {
        // pubId defaults to 0 when omitted, so deleteAccount always receives both ids.
        return apiSpecYolo().deleteAccount(bindId, pubId).compose(trans())
    }

    /**
     * 创建直播
     */
    fun overSeaCreateLive(title: String, time: Long?): Observable<BaseResponse> {
        // A null time is forwarded unchanged, as in the main service's createLive.
        return apiSpecYolo().overSeaCreateLive(title, time).compose(trans())
    }

    /**
     * 邮件校验
     */
    fun overSeaEmailValidate(email: String): Observable<EmailValidateResponse> {
        return apiSpecYolo().emailValidate(email).compose(trans())
    }

    /**
     *
     * 获取邮箱验证码
     */
    fun overSeaGetEmailVerificationCode(email: String,
                                        verifyType: String,
                                        supplierId: Int = 0): Observable<EmailVerificationCodeResponse> {
        // supplierId defaults to 0. verifyType is passed as given, and the same verifyType should
        // presumably be sent later to overSeaVerificationCodeValidate for the same email.
        return apiSpecYolo().getEmailVerificationCode(email, verifyType, supplierId).compose(trans())
    }

    /**
     *
     *
     * 验证验证码
     */
    fun overSeaVerificationCodeValidate(email: String,
                                        code: String,
                                        verifyType: String): Observable<BaseResponse> {
        return apiSpecYolo().verificationCodeValidate(email, code, verifyType).compose(trans())
    }

    /**
     * 海外登录
     */
    fun overSeaLogin(email: String, password: String): Observable<OverSeaLoginResponse> {
        // Returns OverSeaLoginResponse rather than the LoginResponse of the main login.
        return apiSpecYolo().overSeaLogin(email, password).compose(trans())
    }

    /**
     * 海外用户注册
     */
    fun overSeaRegister(email: String,
                        password: String,
                        code: String): Observable<OverSeaRegisterResponse> {
        return apiSpecYolo().overSeaRegister(email, password, code).compose(trans())
    }


    /**
     * 重设密码
     */
    fun overSeaResetPassword(email: String, password: String, code: String): Observable<BaseResponse> {
        return apiSpecYolo().overSeaResetPassword(email, password, code).compose(trans())
    }

    /**
     * 查询用户信息
     */
    fun overSeaGetUserInfo(): Observable<UserInfoResponse> {
        return apiSpecYolo().overseaGetUserInfo().compose(trans())
    }

    /**
     * 获取直播列表
     */
    fun overSealives(page: Int): Observable<OverSeaLivesResponce> {
        // Forwards page to the service method named OverSealives, capitalized as it is declared.
        return apiSpecYolo().OverSealives(page).compose(trans())
    }

    /**
     *
     * 手动结束推流
     */
    fun overSeaOperateAccount(pubId: Int,
                              type: Int): Observable<BaseResponse> {
        // type is forwarded as a plain Int with no check, so only values the service accepts lead
        // to a successful response.
        return apiSpecYolo().operateAccount(pubId, type).compose(trans())
    }

    fun overSeaGetAllBindList(activityId: String): Observable<OverSeaAllBindListResponse> {
        // Takes the activity id as a String, matching the other overseas live calls keyed by
        // activityId or actId.
        return apiSpecYolo().getAllBindList(activityId).compose(trans())
    }

    fun overSeaChangeResolution(actId: String, resolution: Int): Observable<BaseResponse> {
        // resolution is passed as an Int without validation.
        return apiSpecYolo().overseaChangeResolution(actId, resolution).compose(trans())
    }

    fun overSeaGetCurrentLiveList(actId: String, page: Int): Observable<OverSeaCurrentLivesResponce> {
        return apiSpecYolo().getCurrentLiveList(actId, page).compose(trans())
    }

    fun overSeaStopLive(activityId: String, type: Int): Observable<BaseResponse> {
        // Unlike overSeaStartLive, stopping also sends a type value along with the activity id.
        return apiSpecYolo().overseaStopLive(activityId, type).compose(trans())
    }

    fun overSeaStartLive(activityId: String): Observable<BaseResponse> {
        return apiSpecYolo().overseaStartLive(activityId).compose(trans())
    }

    fun overSerDeleteLive(id: String): Observable<BaseResponse> {
        // Named overSerDeleteLive as declared. It goes to the overseas deleteLive, which is
        // distinct from the two deleteLive overloads above.
        return apiSpecYolo().deleteLive(id).compose(trans())
    }

    /**
     *
     * 修改流隐私状态
     */
    fun overSeaUpdatePublishPrivacy(pubId: Int,
                                    privacy: Int): Observable<BaseResponse> {
        return apiSpecYolo().updatePublishPrivacy(pubId, privacy).compose(trans())
    }

    /**
     *
     * 获取facebook  列表
     */
    fun overSeaGetPublishGroups(pubId: Int): Observable<PublishGroupsResponse> {
        return apiSpecYolo().getPublishGroups(pubId).compose(trans())
    }

    /**
     *
     * 更新流Fcaebook 类型
     */
    fun overSeaUpdateFacebookPublishAddress(pubId: Int,
                                            id: String,
                                            type: Int,
                                            name: String): Observable<BaseResponse> {
        // Forwards to the service method spelled updateFacabookPublishAddress. All four values are
        // sent in the declared order, pubId, id, type then name.
        return apiSpecYolo().updateFacabookPublishAddress(pubId, id, type, name).compose(trans())
    }

    /**
     *
     * 删除自定义流
     */
    fun overSeaDeleteCustom(pubId: Int): Observable<BaseResponse> {
        return apiSpecYolo().deleteCustom(pubId).compose(trans())
    }

    /**
     *
     * OTA 升级
     */
    fun overSeaOtaUpdate(product: String,
                         version: String,
                         serial: String): Observable<OtaResponse> {
        // Takes three strings with no system argument, unlike the four-argument otaUpdate on the
        // main service, but returns the same OtaResponse type.
        return apiSpecYolo().otaUpdate(product, version, serial).compose(trans())
    }

    /**
     *
     * APK 升级
     */
    fun overSeaApkUpdate(product: String,
                         version: String,
                         serial: String): Observable<ApkResponse> {
        // Same arguments as the main service's apkUpdate but sent to the overseas service, with
        // ApkResponse in both cases.
        return apiSpecYolo().apkUpdate(product, version, serial).compose(trans())
    }

    /**
     *
     * 获取直播链接
     * activityID  直播ID
     */
    fun overSeaGetCustomUrl(activityId: String, supplierId: Int = 0): Observable<OverSeaCustomUrlResponse> {
        // supplierId defaults to 0 when not given and is sent with the activity id.
        return apiSpecYolo().getCustomUrl(activityId, supplierId).compose(trans())
    }

    /**
     *
     * 发送邮件
     */
    fun overSeaSendCustomEmail(url: String, supplierId: Int = 0): Observable<BaseResponse> {
        // Sends the given url with supplierId defaulting to 0, mirroring overSeaGetCustomUrl's
        // defaults.
        return apiSpecYolo().sendCustomEmail(url, supplierId).compose(trans())
    }

}
