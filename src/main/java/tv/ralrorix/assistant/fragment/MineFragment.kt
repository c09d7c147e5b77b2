/*
 * Shows the signed-in account's page: nickname, avatar, edition label and app version, plus
 * entries that open web pages, sign out, explain account deletion and check for an app update.
 * init fills the views from the account service's cached user, wires the click handlers, then
 * calls refreshData, which asks MinePresenter for the profile summary, the user info and an
 * upgrade check. The presenter answers through the MineView callbacks, which overwrite the cached
 * values or show the failure message as a toast. An upgrade result with data opens a confirm
 * dialog whose positive button hands the package URI to OtaDownloadDialog.
 */
package tv.ralrorix.assistant.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.stream.L
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.activity.LoginActivity
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseMvpFragment
import tv.ralrorix.assistant.dialog.OtaDownloadDialog
import tv.ralrorix.assistant.presenter.MinePresenter
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.utils.VersionUtil
import tv.ralrorix.assistant.view.MineView
import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.entities.model.ProfileAbstractInfo
import tv.ralrorix.lib.entities.model.User
import tv.ralrorix.lib.entities.response.ApkResponse
import tv.ralrorix.lib.entities.response.ProfileAbstractResponse
import tv.ralrorix.lib.entities.response.UserResponse
import tv.ralrorix.lib.glide.GlideImageUtils
import tv.ralrorix.lib.utils.StorageUtils

class MineFragment : BaseMvpFragment<MinePresenter>(), MineView {

    override fun setLayoutResource(): Int = R.layout.fragment_mine
    /**
     * Shared by the about entry and the positive button of the account-deletion dialog, so
     * changing it moves both.
     */
    private val URL_RALRORIX_HOME = "http://www.vendor.example"

    override fun initPresenter(): MinePresenter = MinePresenter(this)

    override fun init(savedInstanceState: Bundle?) {
        // Requires a signed-in account: the cast throws if the account service holds no User, so
        // this fragment must only be shown after login.
        val mUser = App.instance().accountService().user as User
        tv_nick_name.text = mUser.username

        fl_about.setOnClickListener {
            // Each handler returns early when UiUtil.isFastDoubleClick reports true, so a rapid
            // second tap does not open a second page or dialog.
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            CommonUtils.gotoWebActivity(activity, URL_RALRORIX_HOME)
        }

        bt_exit.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            showExitDialog(activity as Context)
        }

        fl_cancel.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            showCancelLationDialog(activity as Context)
        }
        //版本
        fl_version.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Sends the installed version name; the reply arrives in onApkUpgradeSuccess or
            // onApkUpgradeFailure, so a manual tap reuses the same path as the check in
            // refreshData.
            mPresenter.apkUpgrade(VersionUtil.getVersionName(context))
        }

        // service agreement
        tv_service_agreement.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            CommonUtils.gotoWebActivity(activity, "http://b.vendor.example/business/help/agreement")
        }

        // privacy policy
        tv_privacy_policy.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            CommonUtils.gotoWebActivity(activity, "https://static.vendor.example/app/privacy-policy.html")
        }


        tv_version.text = String.format(getString(R.string.assiant_version), VersionUtil.getVersionName(context))
        // Shows the cached cover first; onGetUserInfoSuccess later replaces it with the server's
        // logo or the default avatar.
        GlideImageUtils.showImageCircleRound(context, mUser.coverUrl, iv_icon, R.mipmap.default_avatar)

        // Runs every time init runs, so the profile, user info and upgrade check are all requested
        // each time the view is set up.
        refreshData()
    }

    override fun onGetProfileSuccess(response: ProfileAbstractResponse) {
        if (response.data != null) {
            val data: ProfileAbstractInfo = response.data!!
            // Edition codes 3 to 7 enable the label and 1 disables it; 6 and 7 share one label.
            // Any other code, such as 2 or 0, falls to else and gets the disabled style with the
            // code-5 text.
            when (data.edition) {
                1 -> {
                    tv_user_level.isEnabled = false
                    tv_user_level.text = "基础版"
                }
                3 -> {
                    tv_user_level.isEnabled = true
                    tv_user_level.text = "标准版"
                }
                4 -> {
                    tv_user_level.isEnabled = true
                    tv_user_level.text = "定制版"
                }
                5 -> {
                    tv_user_level.isEnabled = true
                    tv_user_level.text = "入门版"
                }
                6 -> {
                    tv_user_level.isEnabled = true
                    tv_user_level.text = "高级版"
                }
                7 -> {
                    tv_user_level.isEnabled = true
                    tv_user_level.text = "高级版"
                }
                else -> {
                    tv_user_level.isEnabled = false
                    tv_user_level.text = "入门版"
                }
            }
        }
    }

    override fun onGetProfileFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun onGetUserInfoSuccess(response: UserResponse) {
        val user = response.user
        // A null user leaves the nickname set in init unchanged, while the avatar below is always
        // reset.
        user?.let {
            tv_nick_name.text = user.username
        }
        // Without a logo URL the icon falls back to the default avatar rather than keeping the
        // cover shown by init.
        if (response.logoUrl != null) {
            L.d("onGetUserInfoSuccess", "onGetUserInfoSuccess response.logoUrl!=null")
            GlideImageUtils.showImageCircleRound(context, response.logoUrl, iv_icon, R.mipmap.default_avatar)
        } else {
            GlideImageUtils.showImage(context, R.mipmap.default_avatar, iv_icon, R.mipmap.default_avatar)
        }
    }

    override fun onGetUserInfoFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    override fun onApkUpgradeSuccess(response: ApkResponse) {
        // Null data means no package is offered, so the user gets a toast instead of a dialog;
        // this also happens after each automatic check from refreshData.
        if (response.data != null) {
            showApkUpgradeDialog(response)
        } else {
            ToastUtils.showShort("已经是最新版本了")
        }
    }

    override fun onApkUpgradeFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }

    private fun showApkUpgradeDialog(response: ApkResponse) {
        // Requires the fragment to be attached; the non-null assertion throws otherwise.
        val ctx = context!!
        val dialog = AlertDialog.Builder(ctx)
            .setTitle(resources.getString(R.string.apk_update_dialog_title))
            .setMessage(response.data!!.description)
            .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                downloadUpdatePackage(response.data!!.apkPackageUri, Constants.UPDATE_TYPE_APK)
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            }
            .show()

        dialog.show()
        // Button colors are set only after show, since AlertDialog creates its buttons when first
        // shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.base_blue))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.base_blue))
    }

    private fun downloadUpdatePackage(url: String, type: String) {
        // Requires an attached fragment manager; the non-null assertion throws if the fragment is
        // detached.
        OtaDownloadDialog.get(url, type)
            .show(fragmentManager!!)
    }

    private fun logout() {
        // Clears the account before finishing the activity, and the login screen is then started
        // from that same activity reference.
        App.instance().accountService().logout()
        activity?.finish()
        CommonUtils.startActivity(activity, LoginActivity::class.java)
    }

    private fun showExitDialog(ctx: Context) {

        val dialog = AlertDialog.Builder(ctx)
            .setMessage("是否要退出当前账号?")
            .setPositiveButton("确定") { dialog, _ ->
                logout()
            }.setNegativeButton("取消") { dialog, _ ->
            }.setCancelable(true).show()

        // Positive and negative buttons get different colors here, unlike the other two dialogs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.colorTextBlue))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.gray9399))
    }

    private fun showCancelLationDialog(ctx: Context) {
        val dialog = AlertDialog.Builder(ctx)
            .setTitle("账号注销")
            .setMessage("你可以通过官网(vendor.example)的“在线客服”与我们取得联系，申请注销账号，在你注销账号前，我们将验证你的个人身份、安全状态、设备信息等。")
            .setPositiveButton("前往官网") { dialog, _ ->
                if (UiUtil.isFastDoubleClick()) {
                    return@setPositiveButton
                }
                // Opens the same page as the about entry.
                CommonUtils.gotoWebActivity(activity, URL_RALRORIX_HOME)
            }
            .setNegativeButton("取消") { dialog, _ ->

            }
            .setCancelable(true).show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.red_light))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.red_light))
    }

    fun refreshData() {
        // Safe calls here skip the requests when the presenter is null, unlike the plain call at
        // the end of this method.
        mPresenter?.profileAbstract()
        mPresenter?.getUserInfo()

        // Remove any previously downloaded package, then check for an upgrade
        doAsync {
            // Deletion runs on a background thread to keep file work off the main thread; the
            // check below starts only after it returns, so a package downloaded from this check's
            // result is not removed by it.
            FileUtils.delete(StorageUtils.getSdPath() + Constants.APK_PACKAGE_PATH)
            uiThread {
                // Back on the UI thread because the result drives dialogs and toasts in this
                // fragment.
                mPresenter.apkUpgrade(VersionUtil.getVersionName(context))
            }
        }
    }
}
