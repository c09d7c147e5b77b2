/*
 * Declares the HTTP endpoints of a Retrofit client. Each method maps to a relative path that is
 * resolved against the client's base URL. Each returns an RxJava 1 Observable that, under
 * Retrofit's Rx call adapter, sends the request only when subscribed and emits the body converted
 * to the declared type. GET methods pass their arguments as query parameters, and @FormUrlEncoded
 * POST methods send them as form fields in the body. Most livephone, randomrecord and enterprise
 * calls end with the same token, time, IMEI, loginUserId and userToken fields, so callers must
 * supply that group for each of them.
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
import tv.ralrorix.lib.entities.response.LiveResponse
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.entities.response.MaterialVideoResponse
import tv.ralrorix.lib.entities.response.OnlineResponse
import tv.ralrorix.lib.entities.response.OssResponse
import tv.ralrorix.lib.entities.response.OtaResponse
import tv.ralrorix.lib.entities.response.PipLivesResponse
import tv.ralrorix.lib.entities.response.TianyiRtmpAddressResponse
import tv.ralrorix.lib.entities.response.TimeResponce
import tv.ralrorix.lib.entities.response.VersionResponce
import tv.ralrorix.lib.entities.response.WaterMarkResponse
import tv.ralrorix.lib.entities.response.WaterMarksResponse
import tv.ralrorix.lib.entities.response2.LiveControlResponse
import tv.ralrorix.lib.entities.response2.LiveModifyTianyi
import tv.ralrorix.lib.entities.response2.LivesResponceTianyi
import tv.ralrorix.lib.entities.response2.LoginResponseTianyi
import tv.ralrorix.lib.entities.response2.RegisterResponseTianyi
import tv.ralrorix.lib.entities.response2.TianyiResponse

interface ApiSpecTianyi {

    @POST("time")
    fun serverTime(): Observable<TimeResponce>

    @GET("watermark/get-assume-role")
    fun getOssPassCheck(): Observable<OssResponse>

    /**
     * The page number goes into the query string as page=N; the same pattern is used by
     * getPipLivesActivity and getMaterialVideos.
     */
    @GET("watermark/picture-list")
    fun getWaterMarks(@Query("page") page: Int): Observable<WaterMarksResponse>

    @GET("watermark/info")
    fun getWaterMarkInfo(): Observable<WaterMarkResponse>

    /**
     * The argument is named page but fills the status query parameter, so the value a caller
     * passes here is sent as status=N.
     */
    @GET("watermark/switch")
    fun switchWaterMark(@Query("status") page: Int): Observable<BaseResponse>

    /**
     * The whole watermark setting travels as one form field named data, so the caller must
     * serialise it to a string before the call.
     */
    @FormUrlEncoded
    @POST("watermark/update")
    fun saveWaterMarkInfo(@Field("data") data: String): Observable<BaseResponse>

    @GET("media/live-list")
    fun getPipLivesActivity(@Query("page") page: Int, @Query("actId") actId: String): Observable<PipLivesResponse>

    /**
     * This call and otaUpdate are the only ones carrying the fixed header Domain-Name: ota. They
     * pass product, version and serial as query parameters to different paths and parse different
     * response types.
     */
    @GET("apk/yunxibox")
    @Headers("Domain-Name: ota")
    fun apkUpdate(@Query("product") product: String, @Query("version") version: String, @Query("serial") serial: String): Observable<ApkResponse>

    @GET("ota/yunxibox")
    @Headers("Domain-Name: ota")
    fun otaUpdate(@Query("product") product: String, @Query("version") version: String, @Query("serial") serial: String): Observable<OtaResponse>

    @GET("update/host-client")
    fun checkUpdate(): Observable<VersionResponce>

    /**
     * This call posts to the same path as livesOther. The only difference is that livesOther also
     * sends a liveStatus field.
     */
    @FormUrlEncoded
    @POST("livephone/room/liverooms.jspx")
    fun lives(@Field("userId") userId: Long, @Field("pageNo") pageNo: Int,
              @Field("pageSize") pageSize: Int, @Field("terminalType") terminalType: String, @Field("token") token: String, @Field("time") time: Long,
              @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
              @Field("userToken") userToken: String): Observable<LivesResponceTianyi>

    @FormUrlEncoded
    @POST("livephone/room/liverooms.jspx")
    fun livesOther(@Field("userId") userId: Long, @Field("pageNo") pageNo: Int,
                   @Field("pageSize") pageSize: Int, @Field("terminalType") terminalType: String,
                   @Field("liveStatus") liveStatus: Int, @Field("token") token: String, @Field("time") time: Long,
                   @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
                   @Field("userToken") userToken: String): Observable<LivesResponceTianyi>

    /**
     * This overloads the String-argument deleteLive further down. Kotlin picks between them by
     * argument types, and each overload hits a different path and returns a different response
     * type.
     */
    @FormUrlEncoded
    @POST("livephone/room/destoryroom.jspx")
    fun deleteLive(@Field("userId") userId: Long, @Field("terminalType") terminalType: String,
                   @Field("roomId") roomId: Int, @Field("token") token: String, @Field("time") time: Long,
                   @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
                   @Field("userToken") userToken: String): Observable<TianyiResponse>

    /**
     * The body is parsed as a bare Int rather than a response object, so the converter the client
     * registers must accept a plain integer body. stopLiveRecord follows the same rule.
     */
    @FormUrlEncoded
    @POST("admin/liveevent/randomrecord/start.do")
    fun startLiveRecord(@Field("terminalType") terminalType: String, @Field("roomId") roomId: Int, @Field("token") token: String, @Field("time") time: Long,
                        @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
                        @Field("userToken") userToken: String): Observable<Int>

    @FormUrlEncoded
    @POST("admin/liveevent/randomrecord/end.do")
    fun stopLiveRecord(@Field("terminalType") terminalType: String, @Field("roomId") roomId: Int, @Field("token") token: String, @Field("time") time: Long,
                       @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
                       @Field("userToken") userToken: String): Observable<Int>

    /**
     * The liveStartTime field is sent as a string, while viewAuthorized and liveSwitch are sent as
     * integers. Unlike createLive, this call also identifies the room by userId and roomId.
     */
    @FormUrlEncoded
    @POST("livephone/room/edit.jspx")
    fun modifyLive(@Field("userId") userId: Long, @Field("roomId") roomId: Int, @Field("liveTitle") liveTitle: String,
                   @Field("liveStartTime") liveStartTime: String, @Field("viewAuthorized") viewAuthorized: Int, @Field("liveSwitch") liveSwitch: Int,
                   @Field("token") token: String, @Field("time") time: Long,
                   @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
                   @Field("userToken") userToken: String): Observable<LiveModifyTianyi>

    @FormUrlEncoded
    @POST("livephone/room/create.jspx")
    fun createLive(@Field("liveTitle") liveTitle: String,
                   @Field("liveStartTime") liveStartTime: String, @Field("viewAuthorized") viewAuthorized: Int, @Field("token") token: String, @Field("time") time: Long,
                   @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
                   @Field("userToken") userToken: String): Observable<BaseResponse>

    /**
     * This call is a GET with only userId and roomId as query parameters. None of the token, time,
     * IMEI or userToken fields that the POST room calls send are included.
     */
    @GET("livephone/room/enterRoom.jspx")
    fun getRtmpAddress(@Query("userId") userId: Long, @Query("roomId") roomId: Int): Observable<TianyiRtmpAddressResponse>

    /**
     * Besides token and userToken, this call also sends a loginToken field. The caller must
     * therefore hold the login token as well as the per-request token group.
     */
    @FormUrlEncoded
    @POST("livephone/room/liveControl.jspx")
    fun liveroomControl(@Field("userId") userId: Long, @Field("terminalType") terminalType: String,
                        @Field("roomId") roomId: Int, @Field("liveStatus") liveStatus: Int, @Field("loginToken") loginToken: String,
                        @Field("token") token: String, @Field("time") time: Long, @Field("IMEI") IMEI: String,
                        @Field("loginUserId") loginUserId: Long, @Field("userToken") userToken: String): Observable<LiveControlResponse>

    @FormUrlEncoded
    @POST("livephone/room/tryuse.jspx")
    fun tryuseLiveTianyi(@Field("userId") userId: Long,
                         @Field("token") token: String, @Field("time") time: Long,
                         @Field("IMEI") IMEI: String, @Field("loginUserId") loginUserId: Long,
                         @Field("userToken") userToken: String): Observable<BaseResponse>

    /**
     * Both password and vpassword are posted together with the type code, phoneNum and username.
     */
    @FormUrlEncoded
    @POST("appuser/reg.jspx")
    fun register(@Field("type") type: Int, @Field("phoneNum") phoneNum: String, @Field("username") username: String,
                 @Field("password") password: String, @Field("vpassword") vpassword: String): Observable<RegisterResponseTianyi>


    @GET("liveroom/online-count")
    fun liveOnlineCount(): Observable<OnlineResponse>

    /**
     * The Int argument is sent under the form field name id.
     */
    @FormUrlEncoded
    @POST("user/scanning-login")
    fun scanLogin(@Field("id") userId: Int): Observable<LoginResponse>

    /**
     * The name argument is posted as cert_name and the id argument as cert_no.
     */
    @FormUrlEncoded
    @POST("certification/customer-certification-certify")
    fun verify(@Field("cert_name") name: String, @Field("cert_no") id: String): Observable<AuthResponse>

    @FormUrlEncoded
    @POST("activity/update")
    fun updateLive(@Field("id") id: String,
                   @Field("title") title: String?, @Field("coverUrl") coverUrl: String?, @Field("startTime") startTime: Long?): Observable<LiveResponse>

    /**
     * The String id is posted under the field name activityId, and the call hits activity/del. The
     * room-based deleteLive overload above posts to destoryroom.jspx instead.
     */
    @FormUrlEncoded
    @POST("activity/del")
    fun deleteLive(@Field("activityId") id: String): Observable<BaseResponse>

    /**
     * The id and minutes are posted as form fields, and the updated activity comes back as a
     * LiveResponse.
     */
    @FormUrlEncoded
    @POST("activity/host-late-start")
    fun delayLive(@Field("id") id: String, @Field("minutes") minutes: Int): Observable<LiveResponse>

    /**
     * The argument is named streamId but is posted as the field id. stopLive posts it the same way
     * to livestream/host-end.
     */
    @FormUrlEncoded
    @POST("livestream/host-start")
    fun startLive(@Field("id") streamId: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("livestream/host-end")
    fun stopLive(@Field("id") streamId: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("activity/host-early-start")
    fun startNow(@Field("id") id: String): Observable<LiveResponse>

    /**
     * All five values are sent as strings. The data field therefore holds whatever serialised
     * payload the caller builds.
     */
    @FormUrlEncoded
    @POST("box/status-report")
    fun report(@Field("boxId") boxId: String, @Field("username") username: String, @Field("mobile") mobile: String, @Field("status") status: String,
               @Field("data") data: String): Observable<BaseResponse>


    /**
     * Only type, phoneNum and time are sent here, without the token or userToken fields.
     */
    @FormUrlEncoded
    @POST("appuser/sendmsg.jspx")
    fun sendSms(@Field("type") type: String, @Field("phoneNum") phone: String,
                @Field("time") time: Long): Observable<TianyiResponse>


    /**
     * This call and loginForPhone post to the same path. This one sends the secret under password,
     * while loginForPhone sends it under vpassword, and each passes its own type value.
     */
    @FormUrlEncoded
    @POST("appuser/login.jspx")
    fun loginForUser(@Field("phoneNum") phoneNum: String, @Field("password") password: String, @Field("type") type: Int): Observable<LoginResponseTianyi>

    @FormUrlEncoded
    @POST("appuser/login.jspx")
    fun loginForPhone(@Field("phoneNum") phoneNum: String, @Field("vpassword") password: String, @Field("type") type: Int): Observable<LoginResponseTianyi>

    /**
     * This call logs in again with a stored userId and loginToken instead of a phone number and
     * secret.
     */
    @FormUrlEncoded
    @POST("appuser/tokenlogin.jspx")
    fun autoLogin(@Field("userId") userId: Long, @Field("loginToken") loginToken: String, @Field("type") type: Int): Observable<LoginResponseTianyi>

    /**
     * Both vpassword and the new password are posted alongside phoneNum, with no token fields.
     */
    @FormUrlEncoded
    @POST("app/personal/updatepwd.jspx")
    fun modifyPassword(@Field("vpassword") vpassword: String,
                       @Field("phoneNum") phoneNum: String,
                       @Field("password") password: String
    ): Observable<BaseResponse>

    /**
     * This call renames the enterprise and carries the usual trailing group of token, time, IMEI,
     * loginUserId and userToken fields.
     */
    @FormUrlEncoded
    @POST("enterprise/updateEnterpriseName.jspx")
    fun modifyPriseInfo(@Field("enterpriseName") enterpriseName: String,
                        @Field("token") token: String,
                        @Field("time") time: Long, @Field("IMEI") imei: String,
                        @Field("loginUserId") loginUserId: Long,
                        @Field("userToken") userToken: String
    ): Observable<BaseResponse>

    @GET("media/material-list")
    fun getMaterialVideos(@Query("page") page: Int): Observable<MaterialVideoResponse>
}
