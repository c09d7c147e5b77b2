package tv.ralrorix.assistant.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import tv.ralrorix.assistant.activity.WebActivity

object CommonUtils {

    /**
     * Opens url in WebActivity; the page's title, if any, goes in the "name" extra.
     */
    @JvmStatic
    fun gotoWebActivity(activity: Activity?, url: String) {
        if (activity == null) return
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url", url)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun startActivity(context: Context?, cls: Class<*>) {
        if (context == null) return
        val intent = Intent(context, cls)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Starts cls on top of the current screen, which stays in the back stack.
     */
    @JvmStatic
    fun startStandardActivity(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
    }

    /**
     * Starts cls as the only screen of a new task: the back stack is cleared.
     */
    @JvmStatic
    fun startActivityWithClear(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun startActivityForResult(activity: Activity, cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(activity, cls)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * As startActivityForResult, with the result going to the fragment.
     */
    @JvmStatic
    fun fStartActivityForResult(fragment: Fragment, cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(fragment.context, cls)
        intent.putExtras(bundle)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * A mainland mobile number: 11 digits, starting with 1 and a second digit from 3 to 9.
     */
    @JvmStatic
    fun isPhoneNumber(number: String): Boolean = number.matches(Regex("1[3-9]\\d{9}"))

    @JvmStatic
    fun isContainNumber(text: String): Boolean = text.any { it in '0'..'9' }
}
