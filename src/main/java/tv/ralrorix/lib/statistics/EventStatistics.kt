/*
 * Sends app usage events to the Tencent StatService as custom key-value events. Callers choose an
 * event id from the string constants in the companion object and pass it to one of the three
 * recordEvent overloads. Each call builds a new Properties holding at most one entry and hands it
 * to StatService.trackCustomKVEvent, using LibApplication.app as the context. No state is kept
 * between calls, so LibApplication.app only has to be ready whenever an event is recorded.
 */
package tv.ralrorix.lib.statistics

import com.tencent.stat.StatService
import java.util.Properties
import tv.ralrorix.lib.LibApplication

/*
app事件统计类
 */
class EventStatistics {


    /**
     * Each constant's value is the same text as its name, and that text is what StatService
     * receives as the event id or as the property key.
     */
    companion object {
        val BOOTUP_ADVERTISING_PAGE = "BOOTUP_ADVERTISING_PAGE"//开机广告页
        val ACTIVITY_LOADED_PAGE_ADVERTISEMENT = "ACTIVITY_LOADED_PAGE_ADVERTISEMENT"//activity加载页面广告
        val CREATE_LIVE = "CREATE_LIVE"//创建直播
        val GREEN_SCREEN_MATTING = "GREEN_SCREEN_MATTING"//快速抠图
        val QUICK_SWITCH = "QUICK_SWITCH"//内容切换
        val PICTURE_IN_PICTURE = "PICTURE_IN_PICTURE"//画中画
        val PRISON_WATCH_MODE = "PRISON_WATCH_MODE"//监狱观摩模式
        val SCORE_BOARD = "SCORE_BOARD"//计分板
        val HDMI_INSERT = "HDMI_INSERT"//HDMI 插入次数
        val HDMI2_INSERT = "HDMI2_INSERT"//HDMI2 插入次数
        val USB_INSERT = "USB_INSERT"//USB插入次数
        val LOOP_OUT = "LOOP_OUT"//环出
        val HDMI_LOOP_SETTING_SAVE = "HDMI_LOOP_SETTING_SAVE"//保存环出版式
        /**
         * HDMI_LOOP_OPEN and HDMI_LOOP_CLOSE are a pair of ids for the same feature, reported as
         * separate events.
         */
        val HDMI_LOOP_OPEN = "HDMI_LOOP_OPEN"
        val HDMI_LOOP_CLOSE = "HDMI_LOOP_CLOSE"

        val MATERIAL_LIBRARY = "MATERIAL_LIBRARY"//素材库使用
        val RECORDING = "RECORDING"//录播
        val SETTING_QUICK_SWITCH = "SETTING_QUICK_SWITCH"//设置中内容快速切换
        val LIVING_QUICK_SWITCH = "LIVING_QUICK_SWITCH"//直播间中叠加内容快速切换
        val LIVE_VOLUME_GAIN = "LIVE_VOLUME_GAIN"//声音增益
        val HDMI1_VOLUME_GAIN = "HDMI1_VOLUME_GAIN"//声音增益
        val HDMI2_VOLUME_GAIN = "HDMI2_VOLUME_GAIN"//声音增益
        val USB_VOLUME_GAIN = "USB_VOLUME_GAIN"//声音增益
        val LINE_VOLUME_GAIN = "LINE_VOLUME_GAIN"//声音增益
        val TWELVE_MONTH_PAYMENT_COMPLETED = "TWELVE_MONTH_PAYMENT_COMPLETED"//十二个月的集成付款完成
        val ONE_MONTH_PAYMENT_COMPLETED = "ONE_MONTH_PAYMENT_COMPLETED"//一个月的集成付款完成
        val ENTERPRICE_UPGRADE = "ENTERPRICE_UPGRADE"//企业版升级开通
        val DANMU_MESSAGE_OPEN = "DANMU_MESSAGE_OPEN"//弹幕开启
        val DANMU_MESSAGE_CLOSE = "DANMU_MESSAGE_CLOSE"//弹幕关闭
        val WATERMARK_TEMPLATE_ADDITION = "WATERMARK_TEMPLATE_ADDITION"//+号进入水印模板
        val WATERMARK_TEMPLATE_LONG_CLICK_ADD = "WATERMARK_TEMPLATE_LONG_CLICK_ADD"//长按水印模板添加水印蒙板
        val WATERMARK_TEMPLATE_LONG_CLICK_DELETE = "WATERMARK_TEMPLATE_LONG_CLICK_DELETE"//长按水印模板删除水印
        val CREATE_RTMP_LIVE = "CREATE_RTMP_LIVE"//创建rtmp直播
        val LIVE_START = "LIVE_START"//开始直播
        val LIVE_STOP = "LIVE_STOP"//结束直播
        val TYPE_RALRORIX_LIVE = "TYPE_RALRORIX_LIVE"//平台直播
        val TYPE_RTMP_LIVE = "TYPE_RTMP_LIVE"//rtmp直播
        val NETWORK_ACCESS = "NETWORK_ACCESS"//网络准入
        val NETWORK2_ACCESS = "NETWORK2_ACCESS"//网络准入
        val NETWORK3_ACCESS = "NETWORK3_ACCESS"//网络准入
        val DANMU_SIZE_01 = "DANMU_SIZE_01"//弹幕超级微型模式
        val DANMU_SIZE_02 = "DANMU_SIZE_02"//弹幕微型模式
        val DANMU_SIZE_03 = "DANMU_SIZE_03"//弹幕中型模式
        val DANMU_SIZE_04 = "DANMU_SIZE_04"//弹幕大型模式
        val DANMU_SIZE_05 = "DANMU_SIZE_05"//弹幕超级大型模式
        val QUICK_SWITCH_CONTINUE = "QUICK_SWITCH_CONTINUE"//点击继续播放
        val QUICK_SWITCH_PAUSE = "QUICK_SWITCH_PAUSE"//点击暂停
        val QUICK_SWITCH_PAUSE_RESET = "QUICK_SWITCH_PAUSE_RESET"//最后一次点击暂停后点击复原
        val FILE_MANAGER = "FILE_MANAGER"//文件管理器使用
        val FULL_SCREEN_MODE = "FULL_SCREEN_MODE"//全屏模式使用
        val ROLLING_CAPTIONS = "ROLLING_CAPTIONS"//滚动字幕
        val WATERMARK = "WATERMARK"//水印设置
        val WATERMARK_DELETE = "WATERMARK_DELETE"//删除水印
        val PDF_ACCESS = "PDF_ACCESS"//PDF引流点击
        val RESOLUTIN_RATIO_540P = "RESOLUTIN_RATIO_540P"//分辨率540P使用
        val RESOLUTIN_RATIO_720P = "RESOLUTIN_RATIO_720P"//分辨率720P使用
        val RESOLUTIN_RATIO_1080P = "RESOLUTIN_RATIO_1080P"//分辨率1080P使用
        val RALRORIX_LINK_SETTING = "RALRORIX_LINK_SETTING"//连接设置

        //活动完成状态
        val FINISH = 1


        //点击抵达状态
        val ONCLICK = 2

        //记录事件


        fun recordEvent(eventId: String, eventName: String) {

            // The caller-supplied eventName becomes the only key and its value is always the fixed
            // text "OK ". For example, recordEvent(LIVE_START, TYPE_RTMP_LIVE) sends event
            // LIVE_START with {TYPE_RTMP_LIVE="OK "}.
            val properties = Properties()
            properties.setProperty(eventName, "OK ")

            StatService.trackCustomKVEvent(LibApplication.app, eventId, properties)


        }

        /**
         * With no separate name given, the event id is used as both the event and the property
         * key, so each call sends {eventId="OK "}.
         */
        fun recordEvent(eventId: String) {

            val properties = Properties()
            properties.setProperty(eventId, "OK ")
            StatService.trackCustomKVEvent(LibApplication.app, eventId, properties)


        }

        fun recordEvent(eventId: String, state: Int) {

            // The state picks the stored value. State 1 (FINISH) stores "FINISH" and state 2
            // (ONCLICK) stores "ONCLICK". Any other number, such as 3, matches neither branch and
            // leaves the properties empty.
            val properties = Properties()

            if (state == FINISH) {

                properties.setProperty(eventId, "FINISH")


            } else if (state == ONCLICK) {

                properties.setProperty(eventId, "ONCLICK")
            }



            // This call is outside both branches, so the event is reported even when an unmatched
            // state leaves the properties empty.
            StatService.trackCustomKVEvent(LibApplication.app, eventId, properties)


        }



    }


}
