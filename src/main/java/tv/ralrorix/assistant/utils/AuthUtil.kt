/*
 * Gates actions behind login and account authorisation. When a check fails it shows the login
 * screen or an authorisation prompt instead of running the action.
 */
package tv.ralrorix.assistant.utils

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.activity.AuthActivity
import tv.ralrorix.assistant.activity.LoginActivity
import tv.ralrorix.assistant.base.App

object AuthUtil {
    /**
     * Two-button prompt: the positive button opens AuthActivity from the given activity, and the
     * negative one only closes the dialog.
     */
    fun showAuthDialog(act: Activity) {

        val builder = AlertDialog.Builder(act)
        builder.setTitle(act.getString(R.string.auth_alert_title))
                .setMessage(act.getString(R.string.auth_alert_msg))
                .setPositiveButton(act.getString(R.string.auth_now_yes),object :DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        AuthActivity.start(act);
                    }
                })
                .setNegativeButton(act.getString(R.string.auth_now_no),object :DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {

                    }
                }).show()

    }

    /**
     * Checks run in order. A null activity does nothing, and a user who is not logged in gets
     * LoginActivity. A logged-in but unauthed user gets the prompt, and otherwise the runnable
     * runs at once on the calling thread. The runnable is not kept, so the user must trigger the
     * action again after logging in or authorising.
     */
    fun runIfAuthed(act: Activity?, runnable: Runnable) {
        if (act == null)
            return

        if (!App.instance().accountService().isLogged) {
            CommonUtils.startActivity(act, LoginActivity::class.java)

        } else if (!App.instance().accountService().isAuthed) {
            showAuthDialog(act)

        } else {
            runnable.run()

        }

    }
}
