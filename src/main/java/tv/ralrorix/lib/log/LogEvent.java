/*
 * Holds string keys for structured log records: module names for the streaming, user, device,
 * capture, encoding, muxing and rendering parts, and event names for the values reported within
 * them. The class has no behavior. Only the string values appear in records, so renaming a
 * constant changes code alone, while changing a value changes the recorded key.
 */
package tv.ralrorix.lib.log;

/**
 * 描述：日志事件类
 */

public class LogEvent {

    //*********************************************模块类型*******************************************
    // 1.Network 模块
    public static final String MODULE_PUBLISH = "publisher";      // 为推流
    /**
     * Both network module keys are plain single words, unlike the capture, encode and render keys,
     * which join media type and stage with an underscore.
     */
    public static final String MODULE_LIVE = "live";            // 为直播
    //2.USER类
    public static final String MODULE_USER = "user";  //用户信息类

    //4.设备数据类
    public static final String MODULE_DEVICE = "device";  //设备属性类，包括：电量，剩余存储空间，温度

    //5.capturing 音频采集
    public static final String MODULE_CAPTURE_AUDIO = "audio_capturing";

    //6.captureing 视频采集
    public static final String MODULE_CAPTURE_VIDEO = "video_capturing";

    //7.muxing 音视频复用
    public static final String MODULE_MUXER = "muxer";


    //8.编码声音
    public static final String MODULE_ENCODE_AUDIO = "audio_encode";

    //9.编码视频
    public static final String MODULE_ENCODE_VIDEO = "video_encode";

    //10.渲染音频
    public static final String MODULE_RENDERER_AUDIO = "audio_renderer";


    //11.渲染视频
    public static final String MODULE_RENDERER_VIDEO = "video_renderer";


    //*********************************************事件名称*******************************************
    //直播
    public static final String EVENT_LIVE_START = "live_start";           //直播开始
    /**
     * All four live event keys share the live_ prefix, so one prefix match in the output finds
     * them all.
     */
    public static final String EVENT_LIVE_INTERRUPT = "live_interrupt";   //直播中断
    public static final String EVENT_LIVE_STATUS = "live_status";   //直播状态
    public static final String EVENT_LIVE_STOP = "live_stop";             //直播停止

    //USER
    public static final String EVENT_IMEI = "imei";  // user的imei号
    /**
     * Its value is just id, so without MODULE_USER beside it a record does not say whose id it is.
     */
    public static final String EVENT_ID = "id";  //user的ID号

    //Network
    public static final String EVENT_NAME = "name";
    /**
     * Records carry this value exactly as spelled here, so searches must use it rather than the
     * constant name.
     */
    public static final String EVENT_NETWORK_DOWNLOAD = "network_woenload";
    public static final String EVENT_NETWORK_UPLOAD = "network_upload";
    public static final String EVENT_NETWORK_TYPE = "network_type";
    public static final String EVENT_STATUS = "status";
    public static final String EVENT_URL = "url";
    /**
     * EVENT_NAME through EVENT_TIME carry no network prefix, so the same keys can go with any
     * module.
     */
    public static final String EVENT_TIME = "time";

    //Exception
    public static final String EVENT_ERROR = "error";

    //DEVICE
    public static final String EVENT_BATTERY_VOL = "battery_vol"; //设备电池电压
    /**
     * Voltage and charge level are separate keys, so one device report can carry both.
     */
    public static final String EVENT_BATTERY_ELEC = "battery_elec"; //设备电池电量
    public static final String EVENT_VERSION = "version";
    public static final String EVENT_CPU_TEMPER = "cpu_temper";//CPU温度。

    //卡顿及掉帧数据,音频和视频
    public static final String EVENT_DROP_FPS = "drop_fps";//采集,编码丢帧数，渲染卡顿时长ms

    //audio capturing
    public static final String EVENT_AUDIOIN_FPS = "fps_audioin";

    //video capturing
    public static final String EVENT_CAMERA = "camera";//摄像头值
    /**
     * Plain fps has no source suffix, while the keys below put fps first and the source second, as
     * in fps_usb, fps_hdmi and fps_hdmi2.
     */
    public static final String EVENT_FPS = "fps";//摄像头硬件采集帧率
    public static final String EVENT_USB_FPS = "fps_usb";//摄像头硬件采集帧率
    public static final String EVENT_HDMI_FPS = "fps_hdmi";//摄像头硬件采集帧率
    public static final String EVENT_HDMI2_FPS = "fps_hdmi2";//摄像头硬件采集帧率

    /**
     * Plug-in and unplug are separate keys, while EVENT_HDMI_STATUS carries the state itself.
     */
    public static final String EVENT_HPD_IN = "hpd_in";//hdmi插入
    public static final String EVENT_HPD_OUT = "hpd_out";//hdmi拔出
    public static final String EVENT_HDMI_STATUS = "hdmi_status";//hdmi状态
    /**
     * As with the download key, records carry this exact spelling, not the constant name.
     */
    public static final String EVENT_EFFECT = "efffect";//视频特效名称
    public static final String EVENT_SURFACE = "surface";
    public static final String EVENT_SOURCE = "source";//视频源

    //Muxer
    public static final String EVENT_CSD = "csd";//编码配置数据

    //编码码率
    public static final String EVENT_BITRATE = "bitrate";

    //Network window report
    public static final String EVENT_NETWORK1_FPS = "fps_network1";//直播时，窗口1的网络下载帧率
    /**
     * There is one key per window, so only windows 1 to 3 have a key; a fourth window would need a
     * new constant.
     */
    public static final String EVENT_NETWORK2_FPS = "fps_network2";//直播时，窗口2的网络下载帧率
    public static final String EVENT_NETWORK3_FPS = "fps_network3";//直播时，窗口3的网络下载帧率

    /**
     * These last four keys have no group heading and no naming prefix.
     */
    public static final String EVENT_SWITCH = "switch";
    public static final String EVENT_NUMBER = "number";
    public static final String EVENT_DATA = "data";
    public static final String EVENT_PHONE = "phone";


}
