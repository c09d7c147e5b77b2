package tv.ralrorix.assistant.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.lib.entities.model.Authorization

/**
 * Base of the app's screens: the layout from setLayoutResource(), then init(). A screen whose
 * viewAuthorization() asks for a login sends the user to LoginActivity while nobody is logged in;
 * onAuthorizationSuccess() runs when it comes back logged in, and it closes when it comes back
 * without. openFragment() shows one fragment at a time in R.id.fragment_container.
 */
abstract class BaseActivity : AppCompatActivity() {

    enum class FullScreenMode {
        WITHTITLE, FULLSCREEN
    }

    private var authorizing = false

    companion object {
        // by name: the base class of every screen doesn't depend on one of them
        private const val LOGIN_ACTIVITY = "tv.ralrorix.assistant.activity.LoginActivity"
    }

    protected abstract fun setLayoutResource(): Int

    protected abstract fun init(savedInstanceState: Bundle?)

    open fun viewAuthorization(): Authorization = Authorization(Authorization.UNAUTHORIZED)

    open fun onAuthorizationSuccess() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutResource())
        init(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (viewAuthorization().isLogged() && !App.instance().accountService().isLogged()) {
            if (authorizing) {
                finish()
            } else {
                authorizing = true
                startActivity(Intent().setClassName(this, LOGIN_ACTIVITY))
            }
        } else if (authorizing) {
            authorizing = false
            onAuthorizationSuccess()
        }
    }

    fun setFullScreenShow(mode: FullScreenMode) {
        if (mode == FullScreenMode.FULLSCREEN) {
            UiUtil.fullScreen(window)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun openFragment(fragment: Fragment, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        for (added in supportFragmentManager.fragments) {
            if (added !== fragment) transaction.hide(added)
        }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fragment_container, fragment, tag)
        }
        transaction.commit()
    }
}
