/*
 * Holds the app's shared settings in one Kotlin object: file paths, update product names,
 * broadcast actions and extra keys, status and request codes, server URIs, package names, system
 * property keys, input-method commands and data-tracking codes. Most members are fixed val or
 * const val values. Several are var fields, such as the paths, package names, scale factors and
 * the device state at the end; any caller can overwrite these at runtime, and every other reader
 * then sees the new value. The object is initialized once, on first access, so values computed at
 * that moment stay fixed afterward.
 */
package tv.ralrorix.lib.common

import android.os.Build

/**
 * As a Kotlin object this is a single process-wide instance, so each var below is global shared
 * state and not a per-screen copy.
 */
object Constants {
    /**
     * A var, so code can repoint it at runtime, and later readers then get the new root and not
     * this default.
     */
    var PATH = "/sdcard/yunxibox"

    var OTA_PACKAGE_PATH = "/yunxibox/ota/update.zip"
    var APK_PACKAGE_PATH = "/yunxibox/apk/update.apk"
    var OTA_PRODUCT_NAME = "director3"
    var APK_PRODUCT_NAME = "apk-updater"
    var APK_AIO_PRODUCT_NAME = "apk-ralrorix-max"
    var APK_EC_PRODUCT_NAME = "apk-ec-updater"
    var APK_ALIYUN_PRODUCT_NAME = "apk-aliyun-updater"
    var APK_KUAISHOU_PRODUCT_NAME = "apk-kuaishou-max"


    /**
     * The action and the extra key are meant to be used as a pair: the broadcast carries the
     * package location under the extra named by OTA_BROADCAST_KEY.
     */
    val OTA_BROADCAST_ACTION = "com.android.intent.otaupdate"
    val OTA_BROADCAST_KEY = "path"

    val UPDATE_TYPE_OTA = "update_type_ota"
    val UPDATE_TYPE_APK = "update_type_apk"

    /**
     * 0.75 equals 540 divided by 720, the ratio between the two publisher configs below; the 540
     * factor is 1.
     */
    var SCALESTANDARD_720 = 0.75f
    var SCALESTANDARD_540 = 1f

    val SUPPERLIER_ID = 11

    /**
     * Both width and height pairs are 16:9, since 960/540 and 1280/720 both reduce to 16/9.
     */
    val PUBLISHER_CONFIG_720 = 720
    val PUBLISHER_CONFIG_540 = 540
    val PUBLISHER_WIDTH_960 = 960
    val PUBLISHER_WIDTH_1280 = 1280
    val PUBLISHER_HEIGHT_720 = 720
    val PUBLISHER_HEIGHT_540 = 540

    //视频采集类型
    val TYPE_CUSTOM = 0
    val TYPE_MAIEN = 1
    val TYPE_PIP = 2

    /**
     * Shares the value 1 with TYPE_MAIEN, so a plain Int cannot tell the two groups apart; compare
     * each value only within its own group.
     */
    val TYPE_WATERMARK = 1

    val TYPE_YOUTUBE = 1
    val TYPE_FACEBOOK = 2
    val TYPE_TWITTER = 3
    val TYPE_TWITCH = 4
    val TYPE_OTHERS = 2

    /**
     * The numeric order is not a lifecycle order, because CONNECTING (4) comes after FAILED (3);
     * don't test status with ranges or less-than.
     */
    val STATUS_UNCONNECT = 0
    val STATUS_READY = 1
    val STATUS_LIVING = 2
    val STATUS_FAILED = 3
    val STATUS_CONNECTING = 4


    //request codes for picking and capturing media
    val REQUEST_CODE_PICK_IMAGE = 0x100
    /**
     * The high hex digit groups the request kind: 0x1xx image, 0x2xx video, 0x3xx audio and 0x4xx
     * file; all stay below 0xFFFF, the 16-bit range AndroidX activity result codes must fit in.
     */
    val REQUEST_CODE_TAKE_IMAGE = 0x101
    val REQUEST_CODE_BROWSER_IMAGE = 0x102
    val REQUEST_CODE_PICK_VIDEO = 0x200
    val REQUEST_CODE_TAKE_VIDEO = 0x201
    val REQUEST_CODE_PICK_AUDIO = 0x300
    val REQUEST_CODE_TAKE_AUDIO = 0x301
    val REQUEST_CODE_PICK_FILE = 0x400

    /**
     * Result extra keys matching the request codes above; each value is case-sensitive and
     * RESULT_PICK_FILE ends in upper case, unlike the others.
     */
    val RESULT_BROWSER_IMAGE = "ResultBrowserImage"
    val RESULT_PICK_IMAGE = "ResultPickImage"
    val RESULT_PICK_VIDEO = "ResultPickVideo"
    val RESULT_PICK_AUDIO = "ResultPickAudio"
    val RESULT_PICK_FILE = "ResultPickFILE"


    val MAX_NUMBER = "MaxNumber"

    val MQTT_URI = "tcp://mq.company.example:1883"
    // with -Dralrorix.server set: the tcp listener of stubs/server/mosquitto.conf on that host
    val MQTT_SERVER_URI = System.getProperty("ralrorix.server")?.let { "tcp://" + java.net.URI(it).host + ":1883" } ?: "tcp://mq.company.example:1883"

    val MQTT_TYPE_UPDATE_PUB = "update-pub"
    val MQTT_TYPE_UPDATE_LIST = "update-list"

    var pingduoduoPackageName = "com.xunmeng.pinduoduo"
    var pingduoduoBusinessPackageName = "com.xunmeng.merchant"
    var jingdongPackageName = "com.jd.livecast"
    var taobaozhiboPackageName = "com.taobao.live4anchor"
    var douyingLivePackageName = "com.ss.android.ugc.aweme"
    var kuaishouLivePackageName = "com.smile.gifmaker"
    var ralrorixLivePackageName = "tv.ralrorix.hostbox"
    var usbcamturningPackageName = "tv.ralrorix.usbcamturning"

    var xposedPackageName = "de.robv.android.xposed.installer"

    var wechatPackageName = "com.tencent.mm"
    val ralrorixLiveSdkPackageName = "com.ralrorix.stream"
    val ralrorixLiveAssistantService = "tv.ralrorix.hostbox.assistant.service.LiveAssistantService"

    val cameraStateProxyAction = "com.android.server.camera.proxy.CAMERA_STATE"

    /**
     * Const, so callers inline the text at compile time; changing it needs every user recompiled.
     * The second value is the permission string paired with this action.
     */
    const val BROADCAST_ACTION_DISC = "tv.ralrorix.hostbox.YxReceiveBroadCast.action"
    const val BROADCAST_PERMISSION_DISC = "tv.ralrorix.hostbox.YxReceiveBroadCast"

    const val MAX_VERSION_NAME = "RalrorixMax"
    const val MAX_KUAISHOU_VERSION_NAME = "KuaishouMax"

    const val MAX_FLAVOR_KUAISHOU = "kuaishou"
    const val MAX_FLAVOR_RALRORIX = "ralrorix"


    val URL_RALRORIX = "http://company.example"
    val URL_TIANYI = "http://zb.partner.example"
    val URL_YOLOLIV = "http://brand.example/"
    //平台服务协议
    const val SERVICE_AGREEMENT_URL = "http://b.company.example/business/help/agreement"
    //应用隐私声明
    const val PRIVACY_POLICY_URL = "https://static.company.example/app/privacy-policy.html"

    /**
     * The key of the system property whose value is compared with the platform names that follow.
     */
    val SYSTEM_PLATFORM_TYPE = "product.platform"
    val SYSTEM_PLATFORM_FIBOCOM = "fibocom"
    val SYSTEM_PLATFORM_FIBOCOM_NA = "fibocom-NA"
    val SYSTEM_PLATFORM_FIBOCOM_NA_URL = "fibocom-global"
    val SYSTEM_PLATFORM_SIMCOM = "simcom"

    /**
     * 关于使用MAX 设备的 陆运视频类型按键 和 软件 录屏键 双击切换云码流 和 边录边推
     */
    val VIDEO_SOURCE_DOUBLE_TO_SWITCH = "VIDEO_SOURCE_DOUBLE_TO_SWITCH";
    //当双击切换云视频流的时候的回调类型
    val VIDEO_SOURCE_CLICK_TO_SWITCH = "VIDEO_SOURCE_CLICK_TO_SWITCH"
    //当切换到本地摄像头的时候类型
    val SDCARD_VIDEO_CONTINUE_PLAY_WHEN_SWITCHING = "SDCARD_VIDEO_CONTINUE_PLAY_WHEN_SWITCHING"
    val SDCARD_VIDEO_PAUSE_WHEN_SWITCHING = "SDCARD_VIDEO_PAUSE_WHEN_SWITCHING"
    val SDCARD_VIDEO_RESUME_FIRST_FRAME_AND_PAUSE_WHEN_SWITCHING =
        "SDCARD_VIDEO_RESUME_FIRST_FRAME_AND_PAUSE_WHEN_SWITCHING"

    val SDCARD_IN = "SDCARD_IN"
    val SDCARD_OUT = "SDCARD_OUT"

    val SYSTEM_PLATFORM_SC66: String = "qh_sc66_max"
    val SYSTEM_PLATFORM_SC66_KUAISHOU: String = "qh_sc66_kuaishou_max"
    val SYSTEM_PLATFORM_SC60: String = "sc60"
    val SYSTEM_PLATFORM_SC60_NA: String = "sc600-na"
    val SYSTEM_PLATFORM_SC60_EM: String = "sc600-em"
    val SYSTEM_SC66: String = "sc66"

    const val PROPERTY_AK7735_KEY = "hardware.version.akm7735"

    val SYSTEM_VERSION = "ro.product.version"

    /**
     * Equal to the standard Android MEDIA_MOUNTED and MEDIA_UNMOUNTED intent actions, held here as
     * vars.
     */
    var SD_IN_BROADCAST = "android.intent.action.MEDIA_MOUNTED"
    var SD_OUT_BROADCAST = "android.intent.action.MEDIA_UNMOUNTED"


    /**
     * 系统编程接口
     *
     */
    var ANDROID_VERSION = Build.VERSION.RELEASE


    //default
    const val LINK_DEFLAUT_MANAGER_IP = "192.168.11.1"

    /**
     * Each input method is a name, package and shell command trio; the command sets the secure
     * default_input_method setting to the package plus its service class, and the package in it
     * must match the PACKAGE constant beside it.
     */
    const val INPUT_METHOD_LATINIME_NAME = "Android Keyboard (AOSP)"
    const val INPUT_METHOD_LATINIME_PACKAGE = "com.android.inputmethod.latin"
    const val INPUT_METHOD_LATINIME_COMMAND =
        "settings put secure default_input_method com.android.inputmethod.latin/.LatinIME"

    const val INPUT_METHOD_CN_LATINIME_NAME = "Android 键盘 (AOSP)"
    const val INPUT_METHOD_CN_GOOGLE_NAME = "谷歌拼音输入法"

    const val INPUT_METHOD_GOOGLE_NAME = "Google Pinyin Input"
    const val INPUT_METHOD_GOOGLE_PACKAGE = "com.google.android.inputmethod.pinyin"
    const val INPUT_METHOD_GOOGLE_COMMAND =
        "settings put secure default_input_method com.google.android.inputmethod.pinyin/.PinyinIME"

    const val INPUT_METHOD_GOOGLE_ZHUYING_NAME = "Google Zhuyin Input"
    const val INPUT_METHOD_GOOGLE_ZHUYING_PACKAGE = "com.google.android.apps.inputmethod.zhuyin"
    const val INPUT_METHOD_GOOGLE_ZHUYING_COMMAND =
        "settings put secure default_input_method com.google.android.apps.inputmethod.zhuyin/.ZhuyinInputMethodService"

    const val SETTING_RESOURCE_PACK_EXCHANGE = "http://company.example/site/resource"


    var setting = "Setting"

    /**
     * Copies TYPE_MAIEN (1) when the object loads; afterward it is a plain var holding one of the
     * capture-type values.
     */
    var usbCameraType = TYPE_MAIEN

    const val VERSION_NAME_LOG_SERVICE = "YunxiboxLog-1.0.0"
    const val SERVICE_LOG_NAME = "tv.ralrorix.log.OssLogService"

    const val PACKAGE_LOG_SERVICE = "tv.ralrorix.log"

    val URL_RALRORIX_USERAGREEMENT = "http://app.company.example/app/user/agreement"
    val URL_RALRORIX_RESOURCE_PACK = "http://company.example/site/resource"

    val CONFIG_USE_HARDWARD_AUDIO_ENCODER = true

    var startSettingFlag: Boolean = false


    /**
     * Only these two values are used for currentUser, 0 for the live profile and 2 for the shot
     * profile; nothing is defined for 1.
     */
    val USER_PROFILE_RALRORIX_LIVE = 0
    val USER_PROFILE_RALRORIX_SHOT = 2

    const val API_REQUEST_TYPE_SPRITE = "api.sprite"

    // 重置广播事件
    const val ACTION_FACTORY_RESET = "android.intent.action.FACTORY_RESET"
    /**
     * Extra keys sent along with the factory-reset action defined just above.
     */
    const val EXTRA_REASON = "android.intent.extra.REASON"
    const val EXTRA_WIPE_EXTERNAL_STORAGE = "android.intent.extra.WIPE_EXTERNAL_STORAGE"
    const val EXTRA_WIPE_ESIMS = "com.android.internal.intent.extra.WIPE_ESIMS"

    /**
     * The tracking codes are strings and not Ints, so "1" must be compared as text; the
     * device-type codes below reuse "1" to "3" in a separate group.
     */
    const val BURIED_UPLOUDTYPE_LANCHER = "1"
    const val BURIED_UPLOUDTYPE_PUSH = "2"
    const val BURIED_UPLOUDTYPE_APPOPEN = "3"
    const val BURIED_UPLOUDTYPE_OPERATION = "4"

    const val BURIED_APPTYPE_RALRORIX = "ralrorix"
    const val BURIED_APPTYPE_WX = "wx"
    const val BURIED_APPTYPE_TB = "tb"
    const val BURIED_APPTYPE_DY = "dy"
    const val BURIED_APPTYPE_KS = "ks"
    const val BURIED_APPTYPE_PDD = "pdd"
    const val BURIED_APPTYPE_JD = "jd"
    const val BURIED_APPTYPE_USE_GREEN = "green_use"
    const val BURIED_APPTYPE_PDD_BUSINESS = "pdd_business"

    const val BURIED_DEVICETYPE_BOX = "1"
    const val BURIED_DEVICETYPE_MAX = "2"
    const val BURIED_DEVICETYPE_APP = "3"
    val HDMI_LOOP_THROUGH_OPEN = "HDMI_LOOP_THROUGH_OPEN"
    val HDMI_LOOP_THROUGH_CLOSE = "HDMI_LOOP_THROUGH_CLOSE"

    // 弹幕开关
    const val DANMU_SWITCH_STATUS = false

    //数据埋点-用于标识应用是否第一次打开
    const val KEY_FIRST_OPEN_DOUYIN = "com.ss.android.ugc.aweme.first"

    /**
     * Each key is the matching package-name field above with ".first" appended, written as a
     * literal, so assigning a new package name at runtime does not change these keys.
     */
    const val KEY_FIRST_OPEN_PDD = "com.xunmeng.pinduoduo.first"
    const val KEY_FIRST_OPEN_PDD_BUSINESS = "com.xunmeng.merchant.first"

    const val KEY_FIRST_OPEN_TAOBAOZHIBO = "com.taobao.live4anchor.first"

    const val KEY_FIRST_OPEN_JD = "com.jd.livecast.first"

    const val KEY_FIRST_OPEN_KUAISHOU = "com.smile.gifmaker.first"
    const val KEY_FIRST_OPEN_WECHAT = "com.tencent.mm.first"

    // 数据埋点-用于标识LSPosed是否第一次启用hook事件
    const val KEY_FIRST_ENABLE_HOOK = "com.ralrorix.assistant.enable.hooks"

    //是否开启hdmi环出的开关
    const val HDMI_LOOP_OUT_SWITCH_STATUS = false

    const val USBCAM_TUNING_INFO = "usbcamTuningInfo";

    /**
     * As a data class, equality and hashCode cover all three fields, so two entries with the same
     * package but a different display name differ.
     */
    data class InputMethod(
        var packageName: String,
        var command: String,
        var inputMethodName: String
    )

    //是否接上了充电线
    var isCharging: Boolean = false

    //是否插上了USB
    var usbAttached: Boolean = false

    /**
     * Starts as an empty string until some code stores a reading.
     */
    var batteryPower: String = ""

    //充电电压
    var batteryVoltage: Float = 0f

    // mic和耳机插拔状态
    var micState: Int = 0

    /**
     * This holds USER_PROFILE_RALRORIX_LIVE (0) or USER_PROFILE_RALRORIX_SHOT (2), and it starts as the
     * live profile.
     */
    var currentUser = Constants.USER_PROFILE_RALRORIX_LIVE
}
