/*
 * Holds, in one singleton object, the string keys for stored settings and state, plus three
 * integer language codes. Properties declared `val` are fixed. Those declared `var` can be
 * reassigned at runtime, and every later reader then sees the new key.
 */
package tv.ralrorix.lib.common

/**
 * Kotlin callers read these as SpConstant.NAME. Because none is `const`, Java callers go through
 * SpConstant.INSTANCE and a getter.
 */
object SpConstant {
    val SHARED_PREFERENCES_NAME = "AuthStatePreference"
    val AUTH_STATE = "AUTH_STATE"
    val USERID_SERVER = "userid_server"
    val USERID_LOCAL = "userid_local"
    /**
     * As a `var`, assigning a new string redirects all later reads and writes. Values already
     * stored under the old string stay there.
     */
    var NEWUSER_LOGIN = "newuser_login"
    val USED_INTENT = "USED_INTENT"
    val DANMU_LIST_STRING = "danmu_list_string"
    /**
     * The property name and the string differ. Stored data is found by the string "danmu_size", so
     * keep that string when renaming the property.
     */
    val DANMU_GRADE = "danmu_size"
    val DANMU_SWITCH = "danmu_switch_status"
    val PUBLISHER_CONFIG = "publisher_config"
    val PUBLISHER_WIDTH = "publisher_width"
    val PUBLISHER_HEIGHT = "publisher_height"
    var LIVE_SMALL_SCENE_VISIBLE = "live_small_scene_visible"
    var LIVE_SMALL_SCENE_BG_VISIBLE = "live_small_scene_bg_visible"
    var IS_RECORD_TB_COORDINATE = "is_record_tb_coordinate"
    val DIRECTOR_VIEWS = "DIRECTOR_VIEWS"
    val DIRECTOR_PREVIEW_STATUS = "DIRECTOR_PREVIEW_STATUS"
    val DIRECTOR_HDMI0_PREVIEW_STATUS = "DIRECTOR_HDMI0_PREVIEW_STATUS"
    val DIRECTOR_HDMI1_PREVIEW_STATUS = "DIRECTOR_HDMI1_PREVIEW_STATUS"
    val HDMI_LOOP_OUT_SWITCH = "hdmi_loop_out_switch_status"
    /**
     * Existing data is stored under the string, which includes "SET". Renaming the property alone
     * does not move it.
     */
    val RALRORIX_SETTING_STATE = "RALRORIX_SET_SETTING_STATE"
    var USER_REGISTER_CODE = "user_register_code"
    var USER_EDITION = "user_edition"
    var USER_EMAIL = "user_email"
    var PIP_PUBLISH_OPEN_STATE = "pip_publish_open_state"
    var PIP_PUBLISH_CONFIG_FLAG = "pip_publish_config_flag"
    var PIP_PUBLISH_POSX = "pip_publish_posx"
    var PIP_PUBLISH_POSY = "pip_publish_posy"
    var PIP_PUBLISH_WIDTH = "pip_publish_width"
    var PIP_PUBLISH_HEIGHT = "pip_publish_height"
    var PIP_UI_OPEN_STATE = "pip_ui_open_state"
    var PIP_UI_CONFIG_SAVE = "pip_config_save"
    var PIP_UI_POSX = "pip_ui_posx"
    var PIP_UI_POSY = "pip_ui_posy"
    var PIP_UI_WIDTH = "pip_ui_width"
    var PIP_UI_HEIGHT = "pip_ui_height"
    var PIP_SECONDARY_PREVIEW_STATE = "pip_secondary_preview_state"
    var WATERMARK_OPEN_STATE = "watermark_open_state"
    var WATERMARK_IS_CLOSE = "watermark_is_close"
    var WATERMARK_INIT_SCALEFACTOR = "watermark_init_scalefactor"


    /**
     * These are keys. The Int values below are what gets stored under TYPE_LANGUAGE_CODE.
     */
    var TYPE_LANGUAGE = "type_language"
    var TYPE_LANGUAGE_CODE = "type_language_code"

    /**
     * Unlike the entries above, these three are Int values, not keys. They are distinct (1, 2, 3),
     * so a stored code matches at most one of them.
     */
    val TYPE_LANGUAGE_ZH_CN_CODE=1
    val TYPE_LANGUAGE_EN_CODE=2
    val TYPE_LANGUAGE_TW_CODE=3


    var WATERMARK_ISEDIT = "watermark_isedit"

    /**
     * The string does not match the property name. Readers look up "share_tip_isvisible", so
     * changing that string would lose values already saved.
     */
    var SHARE_TIP_NOT_FIRST = "share_tip_isvisible"
    var SMALL_PROGRAME_NOT_FIRST = "small_programe_not_first"
    var PIP_IS_CLOSE = "pip_is_close"
    val ELEMENT_ISEDIT = "element_isedit"
    var LOCAL_STICKERS = "local_stickers"
    var LOCAL_SCOREBOARD = "local_scoreboard"
    var LOCAL_OVERLAYS = "local_overlays"
    var GALLERY_PHOTO = "gallery_photo"
    var GALLERY_VIDEO = "gallery_video"
    var MIRROR_SWITCH = "mirror_switch"
    /**
     * The string is used exactly as spelled. Correcting it would leave earlier stored values under
     * the old key.
     */
    var FLASH_SWITCH = "falsh_switch"
    var PIP_ISEDIT = "pip_isedit"
    var PIP_STATUS = "pip_status"
    var LOCAL_STICKER_GROUPS = "local_sticker_groups"
    var DANMU_INIT = "danmu_init"
    var BUY_PACKAGE = "buyPackage"

    val USB_CAMERA_STATE = "usb_camera_plug_state"
    val USB_AUDIO_STATE = "usb_audio_plug_state"
    val QUICK_SWITCH = "quick_switch"
    var MIC_STATE = "mic_plug_state"
    var SDCARD_STATE = "sdcard_plug_state"
    var HDMI_LOOP_THROUGH_STATUS = "HDMI_LOOP_THROUGH_STATUS"
    var SERVICE_AGREEMENT = "service_agreement"

    /**
     * Keys are compared exactly, case included, so this mixed-case string must be reused verbatim.
     */
    var NETWORK_SIGNAL_OPEN_STATE = "NetWork_signal_open_state"

    val LOCAL_USER_PROFILE = "local_user_profile"

    val BOOT_COUNT = "boot_count"
    val FIRST_RUNNING = "first_running"
    val ACCOUNT_PLATFORM = "account_platform"
    val ACCOUNT_LIST_TWITTER = "twitter_account_list"
    val ACCOUNT_LIST_FACEBOOK = "facebook_account_list"
    val ACCOUNT_LIST_YOUTUBE = "youtube_account_list"
    val ACCOUNT_LIST_TWITCH = "twitch_account_list"

    val OTA_OS_CANCEL_TIMESTAMP = "ota_os_cancel_timestamp"
    val OTA_APK_CANCEL_TIMESTAMP = "ota_apk_cancel_timestamp"

    val XPOSED_START_TIME = "xposed_start_time"
    val XPOSED_RES_INIT = "xposed_res_init"
    val SDCARD_VIDEOS_SWITCHING_STATUS = "SDCARD_VIDEOS_SWITCHING_STATUS"
    val SDCARD_VIDEOS_SWITCHING_INIT_STATUS = "SDCARD_VIDEOS_SWITCHING_INIT_STATUS"
    val VIDEO_SOURCE_SWITCH_INIT_STATUS = "VIDEO_SOURCE_SWITCH_INIT_STATUS"
    val VIDEO_SOURCE_SWITCH_STATUS = "VIDEO_SOURCE_SWITCH_STATUS"

    val VOLUME_CONFIG = "VOLUME_CONFIG"
    var AUDIO_STRATEGY_FOLLOW = "AUDIO_STRATEGY_FOLLOW"

    /**
     * These keys come in H/V pairs, one pair per source (USB, HDMI 1, HDMI 2). Adding a source
     * needs both keys.
     */
    var CAMERA_USB_H = "camera_usb_h"
    var CAMERA_USB_V = "camera_usb_v"
    var CAMERA_HDMI_1_H = "camera_hdmi_1_h"
    var CAMERA_HDMI_1_V = "camera_hdmi_1_v"
    var CAMERA_HDMI_2_H = "camera_hdmi_2_h"
    var CAMERA_HDMI_2_V = "camera_hdmi_2_v"
    var CAMERA_SWITCH = "camera_switch"
    var AUDIO_GAIN_CONFIG = "AUDIO_GAIN_CONFIG"

    /**
     * The width and height keys are separate entries. Each dimension is stored and read on its
     * own.
     */
    var TURBOIMAGEVIEW_WIDTH = "turboimageview_width"
    var TURBOIMAGEVIEW_HEIGHT = "turboimageview_height"
}
