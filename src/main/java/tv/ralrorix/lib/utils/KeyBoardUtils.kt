/*
 * Switches the input method by running a preset shell command when the wanted one is installed.
 */
package tv.ralrorix.lib.utils

import android.content.Context
import android.content.pm.PackageManager
import com.blankj.utilcode.util.ShellUtils
import tv.ralrorix.lib.common.Constants

object KeyBoardUtils {
    

    fun setInputMethod(context: Context, inputMethod: Constants.InputMethod) {
        Device.getInputMethods(context).forEach {
            val packageManager: PackageManager = context.packageManager
            val title = it.loadLabel(packageManager)
            // Runs the command for each installed method whose label matches, but only while the
            // default method's package differs from the wanted one.
            if (title == inputMethod.inputMethodName && Device.getDefaultInputMethodPkgName(context) != inputMethod.packageName) {
                ShellUtils.execCmd(inputMethod.command, false)
            }
        }

    }



}
