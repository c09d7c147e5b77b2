/*
 * Describes one live broadcast: its identity, stream and share URLs, status codes and push-address
 * choice. Instances move between components through Parcel, where the constructor reads fields in
 * exactly the order writeToParcel writes them, and two helpers turn raw codes into booleans.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import kotlin.jvm.JvmField

class Live() : Parcelable {

    companion object {
        /**
         * Values for status, matching its comment: waiting, streaming, ended.
         */
        val STATUS_NOT_START = 0
        val STATUS_STREAMING = 1
        val STATUS_STOPPED = 2
        @JvmField
        val CREATOR: Parcelable.Creator<Live> = object : Parcelable.Creator<Live> {
            override fun createFromParcel(source: Parcel): Live = Live(source)
            override fun newArray(size: Int): Array<Live?> = arrayOfNulls(size)
        }
    }

    var id: String? = null
    var title: String? = null
    var startTime: Long = 0
    var coverUrl: String? = null
    var lsId: String? = null

    //推流状态 0-待直播 1-直播开启 2-结束直播
    var status: Int = 0
    var watchNum: Int = 0

    /*screenType String 屏幕类型： 0-竖屏 1-横屏*/
    var screenType: String? = null

    /* streamStatus int 流状态， 0-未知，1-正常，2-异常*/
    var streamStatus: Int = 0

    /*liveRoom int 直播间引导状态 0-未完成引导，1-完成引导*/
    var liveRoom: Int = 0

    /*         ● shareUrl string 分享url*/
    var shareUrl: String? = null


    /*        ● adminUrl string 后台管理地址*/
    var adminUrl: String? = null

    /*● hlsLiveUrl string hlsLiveUrl直播地址， 去掉.m3u8后缀也可以再拼上flv或者mp4*/
    var hlsLiveUrl: String? = null

    /*● mpShareUrl string 小程序分享页面地址*/
    var mpShareUrl: String? = null

    /**
     * Not written to the Parcel, so an unparceled copy always has true here.
     */
    var isClickEnable: Boolean = true



    /*0 未开始直播 1 直播中 2已结束 3已过期*/
    var liveStatus: Int = 0


    /* int 是否推流时使用随机推流地址,1:随机推流, 0:随机不推流 */
    var isCustomRtmp: Int = 0


    /* 用户自定义rtmp推流地址 */
    var rtmpQrcUrl: String? = null

    /* 过期时间 */
    var expiryTime: String? = null

    /* 1 true, 0 false */
    fun isCustomRtmp(): Boolean {
        // Only 1 counts as true; 0 or any other code gives false.
        return isCustomRtmp == 1
    }

    fun isLandscape(): Boolean {
        // A null or empty screenType counts as landscape, so only a non-empty value other than
        // "1", such as "0", gives portrait.
        return TextUtils.isEmpty(screenType) || screenType == "1"
    }


    /**
     * Defaults to an empty string, unlike the other strings, which default to null.
     */
    var publishUrl: String? = ""

    /**
     * Reads must match writeToParcel one for one in order and type; publishUrl sits after shareUrl
     * here rather than at its declared position, and a new field needs the same slot in both
     * methods.
     */
    constructor(source: Parcel) : this() {
        id = source.readString()
        title = source.readString()
        startTime = source.readLong()
        coverUrl = source.readString()
        lsId = source.readString()
        status = source.readInt()
        watchNum = source.readInt()
        screenType = source.readString()
        streamStatus = source.readInt()
        liveRoom = source.readInt()
        shareUrl = source.readString()
        publishUrl = source.readString()
        adminUrl = source.readString()
        hlsLiveUrl = source.readString()
        mpShareUrl = source.readString()
        liveStatus = source.readInt()
        isCustomRtmp = source.readInt()
        rtmpQrcUrl = source.readString()
        expiryTime = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeLong(startTime)
        dest.writeString(coverUrl)
        dest.writeString(lsId)
        dest.writeInt(status)
        dest.writeInt(watchNum)
        dest.writeString(screenType)
        dest.writeInt(streamStatus)
        dest.writeInt(liveRoom)
        dest.writeString(shareUrl)
        dest.writeString(publishUrl)
        dest.writeString(adminUrl)
        dest.writeString(hlsLiveUrl)
        dest.writeString(mpShareUrl)
        dest.writeInt(liveStatus)
        dest.writeInt(isCustomRtmp)
        dest.writeString(rtmpQrcUrl)
        dest.writeString(expiryTime)
    }

    override fun describeContents() = 0
}
