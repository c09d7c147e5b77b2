package tv.ralrorix.assistant.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.ralrorix.assistant.presenter.BasePresenter

/**
 * A fragment with a presenter. The presenter exists from the first use of mPresenter, so a screen
 * may ask it for data before the fragment has its view; init() runs once the view exists.
 */
abstract class BaseMvpFragment<P : BasePresenter<*>> : Fragment() {

    val mPresenter: P by lazy { initPresenter() }

    abstract fun setLayoutResource(): Int

    abstract fun initPresenter(): P

    abstract fun init(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResource(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(savedInstanceState)
    }

    /** The fragment's view, which its screens use once it exists (the support library has no requireView). */
    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
