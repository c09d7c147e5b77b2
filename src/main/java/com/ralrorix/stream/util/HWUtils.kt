/*
 * Reads hardware states by running cat on sysfs GPIO files through ShellUtils without root, then
 * parsing the output as a digit string. Each function returns false when the output is empty or
 * not all digits. Otherwise lineState is true on 0, and the other three are true on 1.
 */
package com.ralrorix.stream.util

import android.text.TextUtils

import com.blankj.utilcode.util.ShellUtils

object HWUtils {

    fun lineState() = ShellUtils.execCmd("cat /sys/class/gpio/gpio128/value", false).run {
        if (TextUtils.isEmpty(successMsg)) {
            return@run false
        }

        if (TextUtils.isDigitsOnly(successMsg)) {
            // Unlike the other three readers, a value of 0 means true here.
            return@run (successMsg.toInt() == 0)
        }

        return@run false
    }

    fun audioOutState() = ShellUtils.execCmd("cat /sys/class/gpio/gpio17/value", false).run {
        if (TextUtils.isEmpty(successMsg)) {
            return@run false
        }

        if (TextUtils.isDigitsOnly(successMsg)) {
            return@run (successMsg.toInt() == 1)
        }

        return@run false
    }

    fun businessLineState() = ShellUtils.execCmd("cat /sys/class/fyl_gpios/fyl_gpios/fyl_line_insert", false).run {
        if (TextUtils.isEmpty(successMsg)) {
            return@run false
        }

        if (TextUtils.isDigitsOnly(successMsg)) {
            return@run (successMsg.toInt() == 1)
        }

        return@run false
    }


    fun businessMicState() = ShellUtils.execCmd("cat /sys/class/fyl_gpios/fyl_gpios/fyl_mic_insert", false).run {
        if (TextUtils.isEmpty(successMsg)) {
            return@run false
        }

        if (TextUtils.isDigitsOnly(successMsg)) {
            return@run (successMsg.toInt() == 1)
        }

        return@run false
    }
}
