/*
 * Declares the Retrofit endpoints for the app's server: phone or email accounts, live plans
 * (activities) and streams, device status reports, update checks, publish-platform bindings and
 * watermark settings. Each method maps to one relative path. GET arguments go in the query string,
 * and @FormUrlEncoded POSTs send theirs as form fields. Every call returns an RxJava 1 Observable
 * decoded into a response entity. The two update checks use paths that start with a slash and
 * carry a Domain-Name header, which a RetrofitUrlManager-wrapped client such as HttpClient's uses
 * to swap the host. Several paths are declared twice with different field names or response types,
 * for the phone flow and the email-based overSea flow.
 */
package tv.ralrorix.lib.http

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

import tv.ralrorix.lib.entities.response.ApkResponse
import tv.ralrorix.lib.entities.response.AuthResponse
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.EmailValidateResponse
import tv.ralrorix.lib.entities.response.EmailVerificationCodeResponse
import tv.ralrorix.lib.entities.response.LiveResponse
import tv.ralrorix.lib.entities.response.LiveRoomResponce
import tv.ralrorix.lib.entities.response.LivesResponce
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.entities.response.MaterialVideoResponse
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
import tv.ralrorix.lib.entities.response.PublishGroupsResponse
import tv.ralrorix.lib.entities.response.RegisterResponse
import tv.ralrorix.lib.entities.response.TimeResponce
import tv.ralrorix.lib.entities.response.UserInfoResponse
import tv.ralrorix.lib.entities.response.VersionResponce
import tv.ralrorix.lib.entities.response.WaterMarkResponse
import tv.ralrorix.lib.entities.response.WaterMarksResponse

/**
 * Retrofit creates the implementation at runtime. Each call sends its request only when the
 * returned Observable is subscribed, and a non-2xx status reaches onError rather than being parsed
 * as an entity.
 */
interface ApiSpecYolo {
    /**
     * 校验手机号是否已经注册
     */
    @GET("user/check-num-already")
    fun checkPhoneAlreay(@Query("number") phone: String): Observable<BaseResponse>

    /**
     * 校验手机号是否正确
     */
    @GET("user/check-num")
    fun checkPhone(@Query("number") phone: String): Observable<BaseResponse>

    /**
     * 发送修改密码的验证码
     */
    @GET("user/reset-sms")
    fun sendResetSms(@Query("number") phone: String): Observable<BaseResponse>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("user/reset-password")
    fun resetPassword(@Field("number") phone: String, @Field("password") password: String, @Field("code") code: String): Observable<BaseResponse>

    /**
     * 发送注册验证码
     */
    @GET("user/sms")
    fun sendRegisterSms(@Query("number") phone: String): Observable<BaseResponse>

    /**
     * 校验验证码
     */
    @GET("user/check-code")
    fun checkSmsCode(@Query("number") phone: String, @Query("code") code: String): Observable<BaseResponse>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/registration")
    fun register(@Field("username") username: String, @Field("password") password: String, @Field("email") email: String, @Field("number") phone: String, @Field("qq") qq: String): Observable<RegisterResponse>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("login") user: String, @Field("password") password: String): Observable<LoginResponse>

    /**
     * 退出登录
     */
    @GET("user/logout")
    fun loginOut(): Observable<BaseResponse>

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("certification/customer-certification-certify")
    fun verify(@Field("cert_name") name: String, @Field("cert_no") id: String): Observable<AuthResponse>

    /**
     * 所有直播计划列表
     */
    @GET("activity/host-list")
    fun lives(@Query("page") page: Int): Observable<LivesResponce>

    /**
     * 创建直播计划
     * @param title         直播计划标题
     * @param startTime     直播计划开始时间
     * @return
     */
    @FormUrlEncoded
    @POST("activity/host-create")
    fun createLive(@Field("title") title: String, @Field("startTime") startTime: Long?): Observable<BaseResponse>

    /**
     * 编辑直播计划
     * @param id            直播计划id
     * @param title         直播计划标题
     * @param startTime     直播计划开始时间
     * @param coverUrl      直播计划封面
     * @return
     */
    @FormUrlEncoded
    @POST("activity/update")
    fun updateLive(@Field("id") id: String, @Field("title") title: String?, @Field("coverUrl") coverUrl: String?, @Field("startTime") startTime: Long?): Observable<LiveResponse>

    /**
     * 删除直播计划
     * @param activityId    直播计划的id
     * @return
     */
    @GET("activity/del")
    fun deleteLive(@Query("activityId") id: String): Observable<BaseResponse>

    /**
     * 推迟直播
     * @param id            直播计划id
     * @param minutes       自定义时间，单位：分钟
     * @return
     */
    @FormUrlEncoded
    @POST("activity/host-late-start")
    fun delayLive(@Field("id") id: String, @Field("minutes") minutes: Int): Observable<LiveResponse>

    /**
     * 立即开播
     * @param id            直播计划id
     * @return
     */
    @FormUrlEncoded
    @POST("activity/host-early-start")
    fun startNow(@Field("id") id: String): Observable<LiveResponse>

    /**
     * 开始直播
     * @param streamId      直播间id
     * @return
     */
    @FormUrlEncoded
    @POST("livestream/host-start")
    fun startLive(@Field("id") streamId: String): Observable<BaseResponse>

    /**
     * 停止直播
     * @param streamId      直播间id
     * @return
     */
    @FormUrlEncoded
    @POST("livestream/host-end")
    fun stopLive(@Field("id") streamId: String): Observable<BaseResponse>

    /**
     * 状态上报接口
     * @param boxId         设备id
     * @param username      用户账号
     * @param mobile        手机号
     * @param status        设备状态
     * @param data          上报json
     * @return
     */
    @FormUrlEncoded
    @POST("box/status-report")
    fun report(@Field("boxId") boxId: String, @Field("username") username: String, @Field("mobile") mobile: String, @Field("status") status: String, @Field("data") data: String): Observable<BaseResponse>

    /**
     * 素材视频列表
     * @param page          页码
     * @return
     */
    @GET("media/material-list")
    fun getMaterialVideos(@Query("page") page: Int): Observable<MaterialVideoResponse>

    /**
     * 版本信息
     * @param product     产品型号
     * @param version     当前版本名称
     * @param serial      设备序列号
     * @return
     */
    @GET("/apk-update")
    @Headers("Domain-Name: ota")
    fun apkUpdate(@Query("product") product: String, @Query("version") version: String, @Query("serial") serial: String): Observable<ApkResponse>

    /**
     * 版本信息
     * @param product     产品型号
     * @param version     当前版本名称
     * @param serial      设备序列号
     * @return
     */
    @GET("/ota-update")
    @Headers("Domain-Name: ota")
    fun otaUpdate(@Query("product") product: String, @Query("version") version: String, @Query("serial") serial: String): Observable<OtaResponse>

    /**
     * 程序校验
     */
    @GET("update/host-client")
    fun checkUpdate(): Observable<VersionResponce>

    /**
     * 扫码登录
     */
    @FormUrlEncoded
    @POST("user/scanning-login")
    fun scanLogin(@Field("id") userId: Int): Observable<LoginResponse>

    /**
     * 获取服务器时间
     */
    @POST("time")
    fun serverTime(): Observable<TimeResponce>

    /**
     * 开启直播间
     * @param title         直播间标题
     * @return
     */
    @FormUrlEncoded
    @POST("liveroom/start")
    fun startLiveroom(@Field("title") title: String): Observable<LiveRoomResponce>

    /**
     * 终止直播（下播）
     */
    @POST("liveroom/end")
    fun stopLiveroom(): Observable<BaseResponse>

    /**
     * 获取直播间人气值
     */
    @GET("liveroom/online-count")
    fun liveOnlineCount(): Observable<OnlineResponse>

    /**
     * Sends the platform code as the platform query value, and the reply is parsed as an
     * OverSeaPlatformListResponse.
     */
    @GET("platform/platform-list")
    fun getPlatformList(@Query("platform") platform: Int): Observable<OverSeaPlatformListResponse>

    /**
     * No parameters are sent, so the list depends only on what else the request carries, such as
     * the cookies kept by HttpClient's cookie jar.
     */
    @GET("platform/bind-list")
    fun getAccountList(): Observable<OverSeaBindListResponse>

    /**
     * Callers may leave out pubId. It then defaults to 0 and is still sent as pubId=0 rather than
     * being left out.
     */
    @GET("platform/delete-bind")
    fun deleteAccount(@Query("bindId") bindId: Int, @Query("pubId") pubId: Int = 0): Observable<BaseResponse>

    /**
     * Groups are listed for one publish id, the same kind of pubId that the facebook update call
     * below posts.
     */
    @GET("facebook/get-groups")
    fun getPublishGroups(@Query("pubId") pubId: Int): Observable<PublishGroupsResponse>

    /**
     * Posts the chosen target's id, type and name for the publish entry pubid.
     */
    @FormUrlEncoded
    @POST("facebook/update-page")
    fun updateFacabookPublishAddress(@Field("pubId") pubid: Int, @Field("id") id: String, @Field("type") type: Int, @Field("name") name: String): Observable<BaseResponse>

    /**
     * Sends a publish id and an operation type code as form fields. The Int is passed through
     * unchanged.
     */
    @FormUrlEncoded
    @POST("pub-server/operate-server")
    fun operateAccount(@Field("pubId") pubId: Int, @Field("type") type: Int): Observable<BaseResponse>

    /**
     * Although this call updates something, it uses GET, so pubId and privacy travel in the query
     * string.
     */
    @GET("pub-server/update-privacy")
    fun updatePublishPrivacy(@Query("pubId") pubId: Int, @Query("privacy") privacy: Int): Observable<BaseResponse>

    @GET("pub-server/delete-custom")
    fun deleteCustom(@Query("pubId") pubId: Int): Observable<BaseResponse>

    /**
     * The reply is parsed into EmailValidateResponse rather than BaseResponse, so it can carry
     * more than a status.
     */
    @GET("user/validate-email")
    fun emailValidate(@Query("email") email: String): Observable<EmailValidateResponse>

    /**
     * This call takes the same fields as createLive but posts to activity/create. Retrofit leaves
     * a null startTime out of the form entirely.
     */
    @FormUrlEncoded
    @POST("activity/create")
    fun overSeaCreateLive(@Field("title") title: String, @Field("startTime") startTime: Long?): Observable<BaseResponse>

    /**
     * Results are paged with page, within the single activity named by activityId.
     */
    @GET("activity/current-live")
    fun getCurrentLiveList(@Query("activityId") activityId: String, @Query("page") page: Int): Observable<OverSeaCurrentLivesResponce>

    /**
     * This call hits the same activity/host-list path as lives but decodes it into
     * OverSeaLivesResponce. Any change to that endpoint's JSON must keep both entity types
     * parseable.
     */
    @GET("activity/host-list")
    fun OverSealives(@Query("page") page: Int): Observable<OverSeaLivesResponce>

    /**
     * Returns one page of watermark pictures for the given page number.
     */
    @GET("watermark/picture-list")
    fun getWaterMarks(@Query("page") page: Int): Observable<WaterMarksResponse>

    @GET("watermark/info")
    fun getWaterMarkInfo(): Observable<WaterMarkResponse>

    /**
     * The whole watermark setting is sent as the single string field data, so the caller must
     * serialise it first. getWaterMarkInfo reads the setting back.
     */
    @FormUrlEncoded
    @POST("watermark/update")
    fun saveWaterMarkInfo(@Field("data") data: String): Observable<BaseResponse>

    /**
     * The Int parameter, named page here, is sent as the status query value.
     */
    @GET("watermark/switch")
    fun switchWaterMark(@Query("status") page: Int): Observable<BaseResponse>

    /**
     * Both page and actId are required, because neither is nullable.
     */
    @GET("media/live-list")
    fun getPipLivesActivity(@Query("page") page: Int, @Query("actId") actId: String): Observable<PipLivesResponse>

    @GET("watermark/get-assume-role")
    fun getOssPassCheck(): Observable<OssResponse>

    /**
     * This call posts to the same user/login path as login, but the identifier goes in the email
     * field instead of login. The reply is parsed as OverSeaLoginResponse.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun overSeaLogin(@Field("email") email: String, @Field("password") password: String): Observable<OverSeaLoginResponse>

    /**
     * The supplier and verifyType values are passed through as given. verificationCodeValidate
     * takes the same email and verifyType together with the received code.
     */
    @GET("user/get-verification-code")
    fun getEmailVerificationCode(@Query("email") email: String, @Query("verifyType") verifyType: String, @Query("supplier") supplier: Int): Observable<EmailVerificationCodeResponse>

    @FormUrlEncoded
    @POST("user/validate-code")
    fun verificationCodeValidate(@Field("email") email: String, @Field("code") code: String, @Field("verifyType") verifyType: String): Observable<BaseResponse>

    /**
     * Email registration needs a code, for example one requested through getEmailVerificationCode.
     */
    @FormUrlEncoded
    @POST("user/register")
    fun overSeaRegister(@Field("email") email: String, @Field("password") password: String, @Field("code") code: String): Observable<OverSeaRegisterResponse>

    /**
     * This call uses the same path as resetPassword but identifies the account by email instead of
     * number.
     */
    @FormUrlEncoded
    @POST("user/reset-password")
    fun overSeaResetPassword(@Field("email") email: String, @Field("password") password: String, @Field("code") code: String): Observable<BaseResponse>

    /**
     * Starts the live for an activityId over GET. overseaStopLive takes the same id plus a type
     * code.
     */
    @GET("activity/start")
    fun overseaStartLive(@Query("activityId") activityId: String): Observable<BaseResponse>

    @GET("activity/end")
    fun overseaStopLive(@Query("activityId") activityId: String, @Query("type") type: Int): Observable<BaseResponse>

    /**
     * This call uses the same user/get-user path as getUser but decodes into UserInfoResponse,
     * while getUser decodes into OverSeaGetUserResponse.
     */
    @GET("user/get-user")
    fun overseaGetUserInfo(): Observable<UserInfoResponse>

    /**
     * The resolution is sent as an Int code, exactly as given.
     */
    @FormUrlEncoded
    @POST("activity/change-resolution")
    fun overseaChangeResolution(@Field("activityId") activityId: String, @Field("resolution") resolution: Int): Observable<BaseResponse>

    @GET("pub-server/pub-server-list")
    fun getAllBindList(@Query("activityId") activityId: String): Observable<OverSeaAllBindListResponse>

    /**
     * Returns a custom URL for an activity and supplier, which sendCustomEmail can then post as
     * url with a supplier.
     */
    @FormUrlEncoded
    @POST("custom/custom-url")
    fun getCustomUrl(@Field("activityId") activityId: String, @Field("supplier") supplier: Int): Observable<OverSeaCustomUrlResponse>

    @FormUrlEncoded
    @POST("custom/send")
    fun sendCustomEmail(@Field("url") url: String, @Field("supplier") supplier: Int): Observable<BaseResponse>

    @GET("user/get-user")
    fun getUser(): Observable<OverSeaGetUserResponse>
}
