/*
 * Gathers device identity and system state: MAC addresses read through shell commands, IMEI or
 * ANDROID_ID, a serial built from platform type, Android release and hardware serial, and a
 * version name marked by EnvironmentUtils.isDebugMode. It also flips the system touch-sound
 * setting, remembering the first value it saw in "SystemSetting" preferences, and lists the input
 * methods that KeyBoardUtils matches against.
 */
package tv.ralrorix.lib.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ShellUtils
import tv.ralrorix.lib.LibApplication
import tv.ralrorix.lib.common.Constants

@SuppressLint("MissingPermission")
object Device {

    /**
     * Holds the last value built by getSerialNumber; every call rebuilds it rather than reusing
     * it.
     */
    private var serialNum: String? = null
    /**
     * Falls back to "NOT AVAILABLE" only when successMsg is null; an empty output comes back as an
     * empty string.
     */
    fun getWifiMacAddress() = ShellUtils.execCmd("cat /sys/class/net/wlan0/address", false)
            .successMsg?.trim()?.uppercase() ?: "NOT AVAILABLE"

    fun getEthernetMacAddress() = ShellUtils.execCmd("cat /sys/class/net/eth0/address", false)
            .successMsg?.trim()?.uppercase() ?: "NOT AVAILABLE"

    fun getImei() = (LibApplication.instance().getSystemService(Context.TELEPHONY_SERVICE)
            as TelephonyManager).deviceId ?: "NOT AVAILABLE"

    /**
     * Unlike getImei, falls back to the ANDROID_ID secure setting when the telephony device id is
     * null.
     */
    fun getIMEI(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        return if (tm.getDeviceId() != null) {
            tm.getDeviceId();
        } else Settings.Secure.getString(context.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID)
    }

    fun getSerialNumber(): String {
        var prefix = ""

        val platformType = SystemPropertiesProxy.get(Constants.SYSTEM_PLATFORM_TYPE)

        // A platform type matching none of these cases leaves the prefix empty.
        when (platformType) {
            Constants.SYSTEM_PLATFORM_SIMCOM -> prefix = "s"
            Constants.SYSTEM_PLATFORM_FIBOCOM -> prefix = "f"
            Constants.SYSTEM_PLATFORM_FIBOCOM_NA -> prefix = "fa"
            Constants.SYSTEM_PLATFORM_SC60 -> prefix = "q"
            Constants.SYSTEM_PLATFORM_SC60_NA -> prefix = "n"
            Constants.SYSTEM_PLATFORM_SC60_EM -> prefix = "e"
        }

        // Overrides the prefix with the text before "_sc66" with underscores removed, so
        // "ab_cd_sc66" gives "abcd"; if "_sc66" itself is absent, the whole type is used.
        if (platformType.contains(Constants.SYSTEM_SC66)) {
            prefix = platformType.substringBefore("_sc66").replace("_", "")
        }

        // Only the first character of the release string, so "9" gives "9" and "10" gives "1".
        val minorVersion = Build.VERSION.RELEASE.subSequence(0, 1)

        // The result is prefix, that character and the serial, e.g. prefix "s", release "9" and
        // serial "X1" give "s9X1"; from P on, Build.getSerial() is used only when a prefix exists.
        serialNum =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    "$prefix$minorVersion${if (TextUtils.isEmpty(prefix)) Build.SERIAL else Build.getSerial()}"
                } else {
                    "$prefix$minorVersion${Build.SERIAL}"
                }
        return serialNum ?: ""
    }

    /**
     * Appends " :dev" in debug mode, so "1.2" becomes "1.2 :dev".
     */
    fun getAppVersionName() =
            "${AppUtils.getAppVersionName()}${if (EnvironmentUtils.isDebugMode) " :dev"
            else ""}"


    fun switchScreenTouchEffect(context: Context, enabled: Boolean) {
        val sp = context.getSharedPreferences("SystemSetting", Context.MODE_PRIVATE)

        // A value of -1 means nothing has been stored yet, so only the first call records the
        // system's current setting; when the system has no value, the requested state is stored
        // instead.
        val sf = sp.getInt("SOUND_EFFECTS_ENABLED", -1)

        if (sf == -1) {
            val editor = sp.edit()
            val state = when (enabled) {
                true -> Settings.System.getInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1)
                else -> Settings.System.getInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0)
            }
            editor.putInt("SOUND_EFFECTS_ENABLED", state)
            editor.commit()
        }

        val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.unloadSoundEffects()
        when (enabled) {
            true -> Settings.System.putInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1)
            else -> Settings.System.putInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0)
        }

    }


    fun getDefaultInputMethodPkgName(context: Context): String? {
        val defaultInputMethodFullName = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        if (defaultInputMethodFullName.isNullOrEmpty()) {
            return null
        }
        // the setting has the form "package/serviceClass"
        return defaultInputMethodFullName.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    }

    fun getInputMethods(context: Context): MutableList<InputMethodInfo> {
        val imManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imManager.inputMethodList
    }


}
