/*
 * Reads device identity and system settings. MAC addresses come from shell reads of sysfs, the
 * IMEI from TelephonyManager, and the serial number gets a platform prefix. It also handles the
 * touch-sound setting and input method info. Failed lookups return "NOT AVAILABLE" or null. The
 * serial number is computed once and then cached in the object for the life of the process.
 */
package tv.ralrorix.assistant.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager

import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.camera.SystemPropertiesProxy

import tv.ralrorix.assistant.base.App
import tv.ralrorix.lib.common.Constants

/**
 * Device utils.
 */
object Device {
    /**
     * Cache for getSerialNumber, null until its first call.
     */
    private var serialNum: String? = null

    /**
     * Output is stripped of whitespace and control characters at both ends and upper-cased, so
     * "aa:bb:cc:00:11:22\n" becomes "AA:BB:CC:00:11:22".
     */
    fun getWifiMacAddress(): String {
        val shellResult = ShellUtils.execCmd("cat /sys/class/net/wlan0/address", false)
        if (shellResult.successMsg != null) {
            return shellResult.successMsg.trim { it <= ' ' }.toUpperCase()
        } else {
            return "NOT AVAILABLE"
        }
    }

    /**
     * Same read and formatting as the Wi-Fi address, but for eth0.
     */
    fun getEthernetMacAddress(): String {
        val shellResult = ShellUtils.execCmd("cat /sys/class/net/eth0/address", false)

        if (shellResult.successMsg != null) {
            return shellResult.successMsg.trim { it <= ' ' }.toUpperCase()
        } else {
            return "NOT AVAILABLE"
        }
    }

    @SuppressLint("MissingPermission")
    fun getImei(): String {
        val tm = App.instance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val imei = tm.deviceId
        return if (imei != null) imei else "NOT AVAILABLE"
    }


    /**
     * get device's serial number .
     * s + serialNum -> simcom,f + serial -> fibocom
     */
    fun getSerialNumber(): String {
        if (serialNum == null) {
            // The prefix is s by default and for SIMCOM, and f for FIBOCOM. A FIBOCOM board with
            // Build.SERIAL "X123" gives "fX123". Because the result is cached, a later property
            // change is not seen.
            val platFrom = SystemPropertiesProxy.get(Constants.SYSTEM_PLATFORM_TYPE)
            var prefix = "s"

            if (platFrom == Constants.SYSTEM_PLATFORM_SIMCOM) {
                prefix = "s"
            } else if (platFrom == Constants.SYSTEM_PLATFORM_FIBOCOM) {
                prefix = "f"
            }

            serialNum = prefix + Build.SERIAL
        }

        return serialNum?:""
    }

    /**
     * The system touch-sound setting is saved in the SystemSetting preferences only while none is
     * stored yet (-1), so later calls keep the first saved value. If the system setting is
     * missing, the saved default follows enable: 1 when enabling, 0 when disabling. Sound effects
     * are then unloaded and the system setting is written to 1 or 0.
     */
    fun switchScreenTouchEffect(context: Context, enable: Boolean) {
        val sp = context.getSharedPreferences("SystemSetting", Context.MODE_PRIVATE)
        val isMyEffect = sp.getInt("SOUND_EFFECTS_ENABLED", -1)
        if (isMyEffect == -1) {
            val edit = sp.edit()
            if (enable) {
                edit.putInt("SOUND_EFFECTS_ENABLED", Settings.System.getInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1))
            } else {
                edit.putInt("SOUND_EFFECTS_ENABLED", Settings.System.getInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0))
            }
            edit.commit()
        }

        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.unloadSoundEffects()

        if (enable) {
            Settings.System.putInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 1)
        } else {
            Settings.System.putInt(context.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, 0)
        }
    }

    /**
     * The setting holds a component such as "com.example.ime/.ImeService", and the part before the
     * first slash is the package. A null or empty setting gives null.
     */
    fun getDefaultInputMethodPkgName(context: Context): String? {
        val tmp = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        if (!TextUtils.isEmpty(tmp)) {
            return tmp.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        }
        return null
    }

    /**
     * Returns every installed input method known to InputMethodManager, enabled or not.
     */
    fun getInputMethods(context: Context): List<InputMethodInfo> {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return inputMethodManager.inputMethodList
    }
}
