/*
 * Drives the home screen: a rotating image banner whose taps open a help dialog or a browser, a
 * button that starts live creation, and a green-screen button whose label and action depend on an
 * unlock state. init wires every view and stores that state as checked; setGreenButtonState later
 * rewrites the state, label and click action when onCheckActiveStatus or onActivityResult report a
 * status. The banner's autoplay follows onStart and onStop. Every tap handler first drops rapid
 * repeat taps through UiUtil.isFastDoubleClick.
 */
package tv.ralrorix.assistant.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoaderInterface
import com.ralrorix.stream.utils.L

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.activity.CreateLiveActivity
import tv.ralrorix.assistant.activity.GreenScreenLiveActivity
import tv.ralrorix.assistant.activity.LivesActivity
import tv.ralrorix.assistant.activity.ShareActivity
import tv.ralrorix.assistant.base.BaseMvpFragment
import tv.ralrorix.assistant.dialog.CDKDialog
import tv.ralrorix.assistant.dialog.ShowHelpDialog
import tv.ralrorix.assistant.presenter.HomePresenter
import tv.ralrorix.assistant.report.DevicesRunWorker
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.HomeView

class HomeFragment : BaseMvpFragment<HomePresenter>(), HomeView {

    /**
     * Banner images, index-aligned with urls: the image at position i opens urls[i] when tapped,
     * so both arrays must keep the same order and length.
     */
    private val images = arrayOf(R.mipmap.banner1,R.mipmap.banner2,R.mipmap.banner3)
    /**
     * Entries are either real web addresses, opened in a browser, or sentinel strings that the
     * banner click handler matches to choose an in-app action; with this order banner2 (index 1)
     * maps to URl_TO_CONTENT_DIALOG and shows the help dialog.
     */
    private val urls = arrayOf(
        "https://static.company.example/hardware/green-screen.cd0af5050695b2ab877e.mp4",
        // 这一项有特殊含义，与下面对应做行为区分
        URl_TO_CONTENT_DIALOG,
        "https://www.company.example"
    )


    /**
     * CODE_CREATE_LIVES is the request code checked in onActivityResult; the two URl_ constants
     * are sentinel values compared in the banner handler, never parsed as addresses.
     */
    companion object {
        const val CODE_CREATE_LIVES = 10
        const val URl_TO_CONTENT_DIALOG = "to_show_content_dialog"
        const val URl_TO_SHARE = "url_to_share"
    }

    override fun setLayoutResource(): Int {
        return R.layout.fragment_home
    }

    override fun initPresenter(): HomePresenter {
        return HomePresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        // The loader, images, delay and start() are set in that order, so the banner has a way to
        // build and fill its pages before it starts playing.
        view!!.findViewById<Banner>(R.id.banner_home_pager).setImageLoader(object : ImageLoaderInterface<ImageView> {
            override fun createImageView(context: Context?): ImageView {
                return ImageView(context)
            }

            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                // path is an element of the images list handed to setImages, so it is always an
                // Int drawable resource id here.
                imageView?.background = context?.resources?.getDrawable(path as Int)
                imageView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if(UiUtil.isFastDoubleClick()){
                            return
                        }
                        // Looks up the tapped image's position in images and takes the url at the
                        // same index, e.g. banner3 at index 2 gives the last entry, which goes to
                        // gotoWebsite.
                        val url = urls[images.indexOf(path)]
                        when(url){
                            URl_TO_CONTENT_DIALOG ->{
                                val showHelpDialog = ShowHelpDialog.get()
                                showHelpDialog.show(fragmentManager?:return)
                            }
                            URl_TO_SHARE -> {
                                CommonUtils.startActivity(activity,ShareActivity::class.java)
                            }
                            else -> gotoWebsite(url)
                        }
                    }
                })
            }
        })
        view!!.findViewById<Banner>(R.id.banner_home_pager).setImages(images.asList())
        // Delay between slides in milliseconds, so each image shows for five seconds.
        view!!.findViewById<Banner>(R.id.banner_home_pager).setDelayTime(5000)
        view!!.findViewById<Banner>(R.id.banner_home_pager).start()
        view!!.findViewById<Button>(R.id.bt_home_create_live).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(UiUtil.isFastDoubleClick()){
                    return
                }
                // Request code 10 ties the result of this screen to the first check in
                // onActivityResult.
                CommonUtils.fStartActivityForResult(this@HomeFragment,CreateLiveActivity::class.java,Bundle(),CODE_CREATE_LIVES)
            }
        })
        view!!.findViewById<TextView>(R.id.tv_how_to_green_screen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(UiUtil.isFastDoubleClick()){
                    return
                }
                val showHelpDialog = ShowHelpDialog.get()
                showHelpDialog.show(fragmentManager?:return)
            }
        })
        // Each time init runs the unlock state is stored as checked in shared preferences, and the
        // green-screen button below matches it; setGreenButtonState can later replace both.
        com.blankj.utilcode.util.SPUtils.getInstance().put(CDKDialog.KEY_CDK_CHECK_STATE,CDKDialog.STATE_CDK_CHECKED)
        view!!.findViewById<Button>(R.id.bt_home_green_screen).text = resources.getText(R.string.config_green_screen)
        view!!.findViewById<Button>(R.id.bt_home_green_screen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(UiUtil.isFastDoubleClick()){
                    return
                }
                // Only this initial listener sends the usage report; the listeners installed by
                // setGreenButtonState start the activity without it.
                DevicesRunWorker.reportBuried("4","","green_use")
                    val intent = Intent(activity,GreenScreenLiveActivity::class.java)
                    intent.putExtra("allowGreenScreen",true)
                    startActivity(intent)
            }
        })

    }

    /**
     * Keeps the stored unlock state, the button label and the click action in step: checked
     * launches the green-screen screen with allowGreenScreen true; unchecked decides by the stored
     * trial value.
     */
    fun setGreenButtonState(isChecked:Boolean){
        if(isChecked){
            com.blankj.utilcode.util.SPUtils.getInstance().put(CDKDialog.KEY_CDK_CHECK_STATE,CDKDialog.STATE_CDK_CHECKED)
            L.d("testCDK","STATE_CDK_CHECKED")
            view!!.findViewById<Button>(R.id.bt_home_green_screen).text = resources.getText(R.string.config_green_screen)
            view!!.findViewById<Button>(R.id.bt_home_green_screen).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(UiUtil.isFastDoubleClick()){
                        return
                    }
                    val intent = Intent(activity,GreenScreenLiveActivity::class.java)
                    intent.putExtra("allowGreenScreen",true)
                    startActivity(intent)
                }
            })
        }else{
            L.d("testCDK","STATE_CDK_UNCHECKED")
            com.blankj.utilcode.util.SPUtils.getInstance().put(CDKDialog.KEY_CDK_CHECK_STATE,CDKDialog.STATE_CDK_UNCHECKED)
            // A missing ONTRIAL_TIME entry reads as 0, which takes the else branch below, not the
            // CD-key branch.
            val tryTimes = com.blankj.utilcode.util.SPUtils.getInstance().getInt("ONTRIAL_TIME",0)

            // Only a negative value switches the button to the CD-key prompt; 0 or any positive
            // value keeps the normal label but launches with allowGreenScreen false.
            if(tryTimes < 0){
                view!!.findViewById<Button>(R.id.bt_home_green_screen).text = resources.getText(R.string.enter_cdkey)
                view!!.findViewById<Button>(R.id.bt_home_green_screen).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if(UiUtil.isFastDoubleClick()){
                            return
                        }
                        val select_dialog = CDKDialog.get()
                        // The dialog is given this fragment as its target with request code 1.
                        select_dialog.setTargetFragment(this@HomeFragment,1)
                        select_dialog.show(fragmentManager?:return)
                    }
                })
            }else{
                view!!.findViewById<Button>(R.id.bt_home_green_screen).text = resources.getText(R.string.config_green_screen)
                view!!.findViewById<Button>(R.id.bt_home_green_screen).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if(UiUtil.isFastDoubleClick()){
                            return
                        }
                        val intent = Intent(activity,GreenScreenLiveActivity::class.java)
                        intent.putExtra("allowGreenScreen",false)
                        startActivity(intent)
                    }
                })
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 10 with result 1 swaps to the live fragment; the cast assumes the host activity
        // is a LivesActivity.
        if(requestCode == CODE_CREATE_LIVES && resultCode == 1){
            (activity as LivesActivity).openLiveFragment()
        }
        // For request 11, result 1 marks the state as checked; any other result code, including a
        // cancel, marks it unchecked.
        if(requestCode == 11){
            if(resultCode == 1){
                setGreenButtonState(true)
            }else{
                setGreenButtonState(false)
            }
        }
    }

    /**
     * Status 1 unlocks, 0 locks, and any other value leaves the button and stored state as they
     * were.
     */
    override fun onCheckActiveStatus(status: Int) {
        when(status){
            1 ->{
                setGreenButtonState(true)
            }
            0 ->{
                setGreenButtonState(false)
            }
            else -> {}
        }
    }

    override fun onStart() {
        super.onStart()
        // Autoplay runs only between onStart and onStop, so the banner does not keep cycling while
        // the fragment is not visible.
        view!!.findViewById<Banner>(R.id.banner_home_pager).startAutoPlay()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<Banner>(R.id.banner_home_pager).stopAutoPlay()
    }

    // 网页跳转
    fun gotoWebsite(url: String) {
        //激活系统的intent过滤器跳转到系统浏览模块
        val intent = Intent()
        intent.setAction("android.intent.action.VIEW")

        //获取网址的url
        val content_url = Uri.parse(url)

        //设置intent的URL
        intent.setData(content_url);
        // The system chooses the app that handles the address; if no installed app can handle it,
        // startActivity throws ActivityNotFoundException.
        startActivity(intent);
    }


}
