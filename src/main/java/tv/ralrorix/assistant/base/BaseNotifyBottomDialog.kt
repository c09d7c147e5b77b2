package tv.ralrorix.assistant.base

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.ralrorix.assistant.observer.notify.EventDispatcher

/**
 * A sheet at the bottom of the screen that sends its actions through the page's dispatcher and,
 * while its view is up, receives the page's events as an observer.
 */
abstract class BaseNotifyBottomDialog(protected val mDispatcher: EventDispatcher) : DialogFragment() {

    abstract fun getLayoutRes(): Int

    abstract fun bindView(v: View?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(getLayoutRes(), container, false)
        bindView(v)
        mDispatcher.addEventObserver(this)
        return v
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun show(manager: FragmentManager?) {
        show(manager, javaClass.simpleName)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        mDispatcher.removeEventObserver(this)
        super.onDismiss(dialog)
    }
}
