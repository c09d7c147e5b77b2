/*
 * Adds a loading dialog, built from the given context, to a response subscriber. The dialog shows
 * in onStart unless it is already visible. It is dismissed after the base onError or onCompleted
 * runs, so the error toast comes first.
 */
package tv.ralrorix.assistant.base

import android.content.Context

abstract class LoadingSubscriber<T : Any> : ResponseSubscriber<T> {

    constructor(context: Context) : super() {
        dialog = LoadingDialog(context)
    }

    private val dialog: LoadingDialog

    override fun onStart() {
        super.onStart()
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        dialog.dismiss()
    }

    override fun onCompleted() {
        super.onCompleted()
        dialog.dismiss()
    }


}
