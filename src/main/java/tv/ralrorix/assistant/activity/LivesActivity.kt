/*
 * Hosts three tab fragments under a bottom navigation bar, creating each one once and switching
 * between them with openFragment and a tag per tab. init marks the first menu item checked and
 * opens the home tab; the listener maps each menu id to its fragment and also refreshes the mine
 * tab whenever it is chosen. The activity requires a logged authorization and refreshes the lives
 * and mine fragments when authorization succeeds. openLiveFragment switches to the lives tab
 * without changing which menu item is checked.
 */
package tv.ralrorix.assistant.activity

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_lives.*
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseActivity
import tv.ralrorix.assistant.fragment.HomeFragment
import tv.ralrorix.assistant.fragment.LivesFragment
import tv.ralrorix.assistant.fragment.MineFragment
import tv.ralrorix.lib.entities.model.Authorization

class LivesActivity : BaseActivity() {

    private val homeFragment = HomeFragment()
    private val livesFragment = LivesFragment()
    private val mineFragment = MineFragment()

    private val TAG_HOME = "home"
    private val TAG_LIVES = "lives"
    private val TAG_MINE = "mine"

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    openFragment(homeFragment, TAG_HOME)
                    return true
                }
                R.id.navigation_lives -> {
                    openFragment(livesFragment, TAG_LIVES)
                    return true
                }
                R.id.navigation_mine -> {
                    openFragment(mineFragment, TAG_MINE)
                    mineFragment.refreshData()
                    return true
                }
            }
            // Returning false for an unknown id leaves that item unselected in the bar.
            return false
        }
    }

    override fun viewAuthorization(): Authorization {
        return Authorization(Authorization.LOGGED)
    }

    override fun onAuthorizationSuccess() {
        super.onAuthorizationSuccess()
        //refresh fragments data
        livesFragment.refreshData()
        mineFragment.refreshData()

    }

    override fun init(savedInstanceState: Bundle?) {
        setFullScreenShow(BaseActivity.FullScreenMode.WITHTITLE)
        //navigation => bottom nav
        navigation.itemIconTintList = null
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        //default show home frag
        navigation.menu.getItem(0).isChecked = true
        openFragment(homeFragment, TAG_HOME)
    }


    override fun setLayoutResource(): Int {
        return R.layout.activity_lives
    }

    fun openLiveFragment() {
        openFragment(livesFragment, TAG_LIVES)
    }
}
