/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit builds a proxy from it,
 * and each method turns its arguments into query parameters, form fields or a converted request
 * body. Each method returns an RxJava 1 Observable that parses the reply into the named response
 * type. With Retrofit's RxJava adapter nothing is sent until a caller subscribes, and each
 * subscription makes its own request. Update checks use paths that start with a slash and carry a
 * Domain-Name header, while the other calls use relative paths under the base URL's path. The
 * methods share no state.
 */
package tv.ralrorix.lib.http

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

import tv.ralrorix.lib.entities.request.BaseRequstDevicesInfoBody
import tv.ralrorix.lib.entities.response.ApkResponse
import tv.ralrorix.lib.entities.response.AuthResponse
import tv.ralrorix.lib.entities.response.BaseResponse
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
import tv.ralrorix.lib.entities.response.PipLivesResponse
import tv.ralrorix.lib.entities.response.PlayScriptCardResponse
import tv.ralrorix.lib.entities.response.PlayScriptResponse
import tv.ralrorix.lib.entities.response.PosterResponse
import tv.ralrorix.lib.entities.response.ProfileAbstractResponse
import tv.ralrorix.lib.entities.response.RegisterResponse
import tv.ralrorix.lib.entities.response.RtmpLivesResponce
import tv.ralrorix.lib.entities.response.ShareCountResponse
import tv.ralrorix.lib.entities.response.StatusResponse
import tv.ralrorix.lib.entities.response.TimeResponce
import tv.ralrorix.lib.entities.response.UserResponse
import tv.ralrorix.lib.entities.response.VersionResponce
import tv.ralrorix.lib.entities.response.WaterMarkResponse
import tv.ralrorix.lib.entities.response.WaterMarksResponse

interface ApiSpec {

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path
     * segment the base URL carries. The Domain-Name header is added to the request as written. All
     * four query values are required, non-null strings.
     */
    @GET("/ota/yunxibox")
    @Headers("Domain-Name: ota")
    fun otaUpdate(
        @Query("product") product: String, @Query("version") version: String,
        @Query("system") system: String, @Query("serial") serial: String
    ): Observable<OtaResponse>

    /**
     * The four apk calls send the same three query parameters and differ only in path. For
     * example, apkUpdate("p", "1", "s") requests /apk/yunxibox?product=p&version=1&serial=s.
     */
    @GET("/apk/yunxibox")
    @Headers("Domain-Name: ota")
    fun apkUpdate(
        @Query("product") product: String, @Query("version") version: String,
        @Query("serial") serial: String
    ): Observable<ApkResponse>

    /**
     * Same query set as apkUpdate, so a caller picks the target listing only by choosing the
     * method.
     */
    @GET("/apk/assistant")
    @Headers("Domain-Name: ota")
    fun apkUpdate2(
        @Query("product") product: String, @Query("version") version: String,
        @Query("serial") serial: String
    ): Observable<ApkResponse>

    @GET("/apk/yunximax")
    @Headers("Domain-Name: ota")
    fun apkMaxUpdate(
        @Query("product") product: String, @Query("version") version: String,
        @Query("serial") serial: String
    ): Observable<ApkResponse>

    @GET("/apk/kuaishoumax")
    @Headers("Domain-Name: ota")
    fun apkKuaishouMaxUpdate(
        @Query("product") product: String, @Query("version") version: String,
        @Query("serial") serial: String
    ): Observable<ApkResponse>

    /**
     * 云犀Max系统更新获取
     */
    @GET("/ota/yunximax")
    @Headers("Domain-Name: ota")
    fun otaMaxUpdate(
        @Query("product") product: String, @Query("version") version: String,
        @Query("system") system: String, @Query("serial") serial: String
    ): Observable<OtaResponse>

    /**
     * 快手Max系统更新获取
     */
    @GET("/ota/kuaishoumax")
    @Headers("Domain-Name: ota")
    fun otaKuaishouMaxUpdate(
        @Query("product") product: String, @Query("version") version: String,
        @Query("system") system: String, @Query("serial") serial: String
    ): Observable<OtaResponse>

    /**
     * 升级系统（version升级）
     */
    @FormUrlEncoded
    @POST("box/version-query")
    fun otaMaxUpdate2(
        @Field("boxId") boxId: String, @Field("productType") productType: String,
        @Field("installPackageType") installPackageType: String
    ): Observable<NewOtaResponse>

    /**
     * A bare GET with no query string.
     */
    @GET("update/host-client")
    fun checkUpdate(): Observable<VersionResponce>

    /**
     * Credentials go as login and password form fields in the POST body, not in the URL. shotlogin
     * below posts the same two fields to a different path and parses the same LoginResponse.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("login") user: String, @Field("password") password: String): Observable<LoginResponse>

    @FormUrlEncoded
    @POST("imager/login")
    fun shotlogin(@Field("login") user: String, @Field("password") password: String): Observable<LoginResponse>

    /**
     * All three registration calls post to the same path and differ only in which fields they
     * send. This one sends email, registerByPhone leaves the email field out entirely, and
     * registerChannel adds channel. The phone argument is sent under the key number, as in the
     * check, SMS and reset calls below.
     */
    @FormUrlEncoded
    @POST("user/registration")
    fun register(
        @Field("username") username: String, @Field("password") password: String,
        @Field("email") email: String, @Field("number") phone: String, @Field("qq") qq: String, @Field("from") from: String
    ): Observable<RegisterResponse>

    @FormUrlEncoded
    @POST("user/registration")
    fun registerByPhone(
        @Field("username") username: String,
        @Field("password") password: String, @Field("number") phone: String,
        @Field("qq") qq: String, @Field("from") from: String
    ): Observable<RegisterResponse>

    /**
     * Superset of register: identical fields plus channel, seven in total, all non-null.
     */
    @FormUrlEncoded
    @POST("user/registration")
    fun registerChannel(
        @Field("username") username: String, @Field("password") password: String,
        @Field("email") email: String, @Field("number") phone: String, @Field("qq") qq: String,
        @Field("from") from: String, @Field("channel") channel: String
    ): Observable<RegisterResponse>

    @GET("user/check-num")
    fun checkPhone(@Query("number") phone: String): Observable<BaseResponse>

    @GET("user/check-num-already")
    fun checkPhoneAlreay(@Query("number") phone: String): Observable<BaseResponse>

    /**
     * Phone and code travel as query parameters, so both appear in the request URL. Retrofit
     * percent-encodes any reserved characters in them.
     */
    @GET("user/check-code")
    fun checkSmsCode(@Query("number") phone: String, @Query("code") code: String): Observable<BaseResponse>

    /**
     * Unlike checkSmsCode, the code here is sent in the form-encoded body together with the new
     * password.
     */
    @FormUrlEncoded
    @POST("user/reset-password")
    fun resetPassword(
        @Field("number") phone: String,
        @Field("password") password: String, @Field("code") code: String
    ): Observable<BaseResponse>

    @GET("box/check-status")
    fun greenScreenGetCheckStatus(): Observable<BaseResponse>

    @GET("box/check-code")
    fun greenScreenCheckCode(@Query("code") code: String): Observable<BaseResponse>

    @GET("user/sms")
    fun sendRegisterSms(@Query("number") phone: String): Observable<BaseResponse>

    @GET("user/reset-sms")
    fun sendResetSms(@Query("number") phone: String): Observable<BaseResponse>

    @GET("liveroom/online-count")
    fun liveOnlineCount(): Observable<OnlineResponse>

    @GET("livestream/status")
    fun liveStatus(@Query("lsId") lsId: String): Observable<StatusResponse>

    /**
     * Declared as POST with no body parameter, so Retrofit sends an empty request body. The same
     * holds for stopLiveroom, serverTime, latestRtmpLive, profileAbstract and
     * enterpriseUpgradeData.
     */
    @POST("user/get-info")
    fun getUserInfo(): Observable<UserResponse>

    /**
     * The Int id is form-encoded through its string form, so 42 is sent as id=42.
     */
    @FormUrlEncoded
    @POST("user/scanning-login")
    fun scanLogin(@Field("id") userId: Int): Observable<LoginResponse>

    //基础信息上报
    @FormUrlEncoded
    @POST("box/device-report")
    fun uploadBuried(@FieldMap requestMap: Map<String, String>): Observable<BaseResponse>

    @POST("box/device-report")
    fun uploadBuried(@Body requestDevicesInfoBody: BaseRequstDevicesInfoBody): Observable<BaseResponse>

    /**
     * The phone value goes under mobile here, not number. All five fields are required strings, so
     * callers pass empty strings rather than null for absent data.
     */
    @FormUrlEncoded
    @POST("box/status-report")
    fun report(
        @Field("boxId") boxId: String, @Field("username") username: String,
        @Field("mobile") mobile: String, @Field("status") status: String, @Field("data") data: String
    ): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("activity/host-create")
    fun createLive(
        @Field("title") title: String, @Field("screen_type") screen_type: String,
        @Field("startTime") startTime: Long?
    ): Observable<BaseResponse>

    /**
     * minutes is sent as its decimal string, so 15 becomes minutes=15.
     */
    @FormUrlEncoded
    @POST("activity/host-late-start")
    fun delayLive(@Field("id") id: String, @Field("minutes") minutes: Int): Observable<LiveResponse>

    @FormUrlEncoded
    @POST("activity/del")
    fun deleteLive(@Field("activityId") id: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("activity/host-early-start")
    fun startNow(@Field("id") id: String): Observable<LiveResponse>

    /**
     * Each nullable field is left out of the body when null. A call with id, title and two nulls
     * therefore sends only id and title, and the server decides what the missing fields mean.
     */
    @FormUrlEncoded
    @POST("activity/update")
    fun updateLive(
        @Field("id") id: String, @Field("title") title: String?, @Field("coverUrl") coverUrl: String?,
        @Field("startTime") startTime: Long?
    ): Observable<LiveResponse>

    @GET("activity/host-list")
    fun lives(@Query("page") page: Int): Observable<LivesResponce>

    @FormUrlEncoded
    @POST("livestream/host-start")
    fun startLive(@Field("id") streamId: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("livestream/host-end")
    fun stopLive(@Field("id") streamId: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("liveroom/start")
    fun startLiveroom(@Field("title") title: String): Observable<LiveRoomResponce>

    @POST("liveroom/end")
    fun stopLiveroom(): Observable<BaseResponse>

    @POST("time")
    fun serverTime(): Observable<TimeResponce>

    @FormUrlEncoded
    @POST("pubserver/del")
    fun deleteRtmpLive(@Field("id") id: String): Observable<BaseResponse>

    @POST("pubserver/latest")
    fun latestRtmpLive(): Observable<LatestRtmpLiveResponse>

    /**
     * Although this is a POST, the page number goes into the URL query string and the body stays
     * empty.
     */
    @POST("pubserver/list")
    fun rtmpLives(@Query("page") page: Int): Observable<RtmpLivesResponce>

    @FormUrlEncoded
    @POST("pubserver/get")
    fun getRtmpLiveById(@Field("id") id: String): Observable<LatestRtmpLiveResponse>

    @FormUrlEncoded
    @POST("comment")
    fun liveComment(@Field("lsId") lsId: String, @Field("page") page: Int): Observable<LiveCommentResponse>

    @GET("watermark/info")
    fun getWaterMarkInfo(@Query("type") type: String? = null): Observable<WaterMarkResponse>

    /**
     * data is always sent. type follows the same null rule as in getWaterMarkInfo and is left out
     * of the body when null.
     */
    @FormUrlEncoded
    @POST("watermark/update")
    fun saveWaterMarkInfo(@Field("data") data: String, @Field("type") type: String? = null): Observable<BaseResponse>

    /**
     * The argument is sent as the status query parameter, so 1 gives watermark/switch?status=1.
     * The Kotlin name page has no effect on the request.
     */
    @GET("watermark/switch")
    fun switchWaterMark(@Query("status") page: Int): Observable<BaseResponse>

    @GET("watermark/get-assume-role")
    fun getOssPassCheck(): Observable<OssResponse>

    @GET("watermark/material-list")
    fun getAllWaterMarks(): Observable<WaterMarksResponse>

    @GET("watermark/picture-list")
    fun getWaterMarks(@Query("page") page: Int): Observable<WaterMarksResponse>

    /**
     * Same path as the one-argument overload plus a non-null type parameter. Callers without a
     * type use the other overload, which sends no type at all.
     */
    @GET("watermark/picture-list")
    fun getWaterMarks(@Query("page") page: Int, @Query("type") type: String): Observable<WaterMarksResponse>

    @FormUrlEncoded
    @POST("playscript/list")
    fun getPlayScripts(@Field("page") page: Int): Observable<PlayScriptResponse>

    /**
     * All three values are form fields. pageSize is passed through unchanged, so any limit on it
     * is enforced by the server.
     */
    @FormUrlEncoded
    @POST("playscript/card-list")
    fun getPlayScriptCards(
        @Field("playscriptId") playscriptId: String, @Field("page") page: Int,
        @Field("pageSize") pageSize: Int
    ): Observable<PlayScriptCardResponse>

    @FormUrlEncoded
    @POST("banner/show")
    fun posterBanner(@Field("type") type: Int): Observable<PosterResponse>

    @FormUrlEncoded
    @POST("banner/click")
    fun posterClick(@Field("type") type: Int): Observable<PosterResponse>

    @POST
    fun getLogOssToken(@Url url: String): Observable<LogOssBean>

    /**
     * page and pageSize are Strings sent verbatim, so nothing on the client side checks that they
     * are numeric.
     */
    @GET("box/activate-list")
    fun getShareCount(
        @Query("page") page: String,
        @Query("pageSize") pageSize: String
    ): Observable<ShareCountResponse>

    /**
     * Name and number go as cert_name and cert_no in the form body, keeping them out of the URL.
     */
    @FormUrlEncoded
    @POST("certification/customer-certification-certify")
    fun verify(@Field("cert_name") name: String, @Field("cert_no") id: String): Observable<AuthResponse>

    @POST("profile/abstract")
    fun profileAbstract(): Observable<ProfileAbstractResponse>

    /**
     * 素材路由
     */
    @GET("media/live-list")
    fun getPipLivesActivity(@Query("page") page: Int, @Query("actId") actId:String): Observable<PipLivesResponse>

    @GET("media/material-list")
    fun getMaterialVideos(@Query("page") page: Int): Observable<MaterialVideoResponse>

    /**
     * Both values are required form fields sent as strings.
     */
    @FormUrlEncoded
    @POST("pay/enterprise-upgrade")
    fun enterpriseUpgrade(@Field("withholding") withholding: String, @Field("type") type: String): Observable<EnterpriseTradeResponse>

    @POST("pay/enterprise-upgrade-data")
    fun enterpriseUpgradeData(): Observable<EnterpriseResponse>

    /**
     * chargeId is sent in the query string, so it appears in the request URL.
     */
    @GET("pay/enterprise-upgrade-res")
    fun getEnterpriseUpgradeResult(@Query("chargeId") chargeId: String): Observable<EnterpriseUpgradeResultResponse>

}
