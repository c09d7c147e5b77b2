package tv.ralrorix.assistant.base

import android.os.Bundle
import tv.ralrorix.assistant.presenter.BasePresenter

/**
 * A screen with a presenter: initPresenter() is called before init(), and the presenter is
 * detached (its requests unsubscribed) when the screen is destroyed.
 */
abstract class BaseMvpActivity<P : BasePresenter<*>> : BaseActivity() {

    lateinit var mPresenter: P

    abstract fun initPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = initPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
