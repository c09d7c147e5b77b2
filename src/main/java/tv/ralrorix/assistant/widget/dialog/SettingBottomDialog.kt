/*
 * Presents the live-stream settings bottom sheet, with toggles for danmu, mirror, camera and flash
 * plus resolution and watermark entries. get() stores the publishing flag and resolution config in
 * the companion, which every instance shares, and passes the url through arguments.
 * onActivityCreated runs initData, initView and initAction in that order, so stored values load
 * before the views show them and before any handler can change them. Toggles are announced as
 * SettingEvents on the default EventBus, and danmu and mirror are also saved through SPUtils.
 * Choosing a resolution is handed off to ResolutionBottomDialog, which posts its own
 * LiveSettingEvent.
 */
package tv.ralrorix.assistant.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.portrait_setting_dialog_layout.view.*
import org.greenrobot.eventbus.EventBus
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.model.SettingEvent
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_CAMERA_CLOSE
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_CAMERA_OPEN
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_DANMU_CLOSE
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_DANMU_OPEN
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_FLASH_CLOSE
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_FLASH_OPEN
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_MIRROR_CLOSE
import tv.ralrorix.assistant.model.SettingEvent.Companion.SETTING_MIRROR_OPEN
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.widget.RalrorixImageView
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.common.SpConstant.DANMU_SWITCH
import tv.ralrorix.lib.common.SpConstant.MIRROR_SWITCH
import tv.ralrorix.lib.event.LiveSettingEvent

/**直播设置页面
 */
class SettingBottomDialog : BaseBottomDialog() {
    /**
     * The starting values for danMu and mirror are replaced by the stored switches in initData.
     * Camera and flash are not loaded there.
     */
    private var danMu: Boolean = true
    private var mirror: Boolean = false
    private var camera: Boolean = false
    private var flash: Boolean = false
    private var url: String? = null
    private var shareCode: RalrorixImageView? = null
    private var llShareWeixinFriend: LinearLayout? = null
    private var llShareWeixinMoments: LinearLayout? = null

    companion object {
        private val TAG = "SettingBottomDialog"
        /**
         * These companion fields are class-wide, so each get() call overwrites them for any
         * SettingBottomDialog already shown.
         */
        private var mIsPublishing = false
        private var mDefinitionConfig =LiveSettingEvent.LIVE_CONFIG_720P
        fun get(url: String, isPublishing: Boolean, definitionConfig: Int): SettingBottomDialog {
            mIsPublishing = isPublishing
            mDefinitionConfig = definitionConfig
            val dialog = SettingBottomDialog()
            val bundle = Bundle()
            bundle.putString("url", url)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutRes(): Int =
        R.layout.portrait_setting_dialog_layout

    override fun bindView(v: View) {
        shareCode = v.findViewById(R.id.share_code)
        llShareWeixinFriend = v.findViewById(R.id.ll_share_weixin_friend)
        llShareWeixinMoments = v.findViewById(R.id.ll_share_weixin_moments)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
        initAction()
    }

    private fun initData() {
        url = arguments?.getString("url")
        // Because the switches are read here rather than in field initialisers, a sheet opened
        // after a toggle shows the value the previous sheet saved.
        danMu = SPUtils.getInstance().getBoolean(SpConstant.DANMU_SWITCH)
        mirror = SPUtils.getInstance().getBoolean(SpConstant.MIRROR_SWITCH)
    }

    private fun initView() {
        view!!.iv_danmu.isActivated = danMu
        view!!.iv_mirror.isActivated = mirror
        liveResolutionRate(mIsPublishing)
    }

    private fun initAction() {
        view!!.ll_danmu.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Flips the field, reflects it on the icon's activated state, then persists and
            // broadcasts it through danMuSwitch; the mirror handler follows the same steps.
            danMu = !danMu
            view!!.iv_danmu.isActivated = danMu
            danMuSwitch(danMu)
        }
        view!!.ll_resolution_ratio.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The sheet is dismissed after resolutionLogic in both branches, so while publishing
            // the toast appears and the sheet still closes.
            resolutionLogic()
            dismiss()
        }
        view!!.ll_mirror.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            mirror = !mirror
            view!!.iv_mirror.isActivated = mirror
            mirrorSwitch(mirror)
        }
        view!!.ll_camera.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // camera is neither saved to nor read from SPUtils, so every new sheet starts at false
            // and its first tap posts SETTING_CAMERA_OPEN.
            camera = !camera
            cameraSwitch(camera)
        }
        view!!.ll_flash.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Flash state is read from the stored FLASH_SWITCH flag on every tap instead of being
            // toggled in a field. The view's activated state is set to the inverse of that stored
            // value.
            flash = SPUtils.getInstance().getBoolean(SpConstant.FLASH_SWITCH)

            it.isActivated = !flash
            flashSwitch(flash)
        }
        /*水印设置*/
        view!!.ll_portrait_watermark.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            // Closes this sheet before showing PortraitOverlayDialog. activity!! throws if the
            // fragment is no longer attached.
            this@SettingBottomDialog.dismiss()
            PortraitOverlayDialog.get()
                .show(activity!!.supportFragmentManager)
        }

    }

    /**
     * 分辨率设置点击响应事件
     */
    private fun resolutionLogic() {
        // The picker opens only when not publishing, and it receives the current config under the
        // "config" key that ResolutionBottomDialog reads in initView.
        if (!mIsPublishing) {
            val bundle = Bundle()
            bundle.putInt("config", mDefinitionConfig)
            val dialog = ResolutionBottomDialog.get()
            dialog.arguments = bundle
            dialog.show(activity?.supportFragmentManager)

        } else {
            ToastUtils.showShort(resources.getString(R.string.toast_forbid_resolution))
        }
    }

    /**
     * Publishing selects the gray icon set and idle selects the normal set, matched on
     * mDefinitionConfig. A config other than the three LIVE_CONFIG constants leaves the layout's
     * icon unchanged.
     */
    private fun liveResolutionRate(isPublishing: Boolean) {
        if (isPublishing) {
            when (mDefinitionConfig) {
                LiveSettingEvent.LIVE_CONFIG_540P -> {
                    view!!.lv_resolution_ratio.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_gray_540))
                }
                LiveSettingEvent.LIVE_CONFIG_720P -> {
                    view!!.lv_resolution_ratio.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_gray_720))
                }
                LiveSettingEvent.LIVE_CONFIG_1080P -> {
                    view!!.lv_resolution_ratio.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_gray_1080))
                }
            }

        } else {
            when (mDefinitionConfig) {
                LiveSettingEvent.LIVE_CONFIG_540P -> {
                    view!!.lv_resolution_ratio.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_540))
                }
                LiveSettingEvent.LIVE_CONFIG_720P -> {
                    view!!.lv_resolution_ratio.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_720))
                }
                LiveSettingEvent.LIVE_CONFIG_1080P -> {
                    view!!.lv_resolution_ratio.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_1080))
                }
            }

        }
    }

    /**
     * Saves the new danmu state first and then posts the matching OPEN or CLOSE event, so
     * subscribers and the next initData see the same value.
     */
    private fun danMuSwitch(danMu: Boolean) {
        if (danMu) {
            SPUtils.getInstance().put(DANMU_SWITCH, true)
            EventBus.getDefault().post(SettingEvent(SETTING_DANMU_OPEN))
        } else {
            SPUtils.getInstance().put(DANMU_SWITCH, false)
            EventBus.getDefault().post(SettingEvent(SETTING_DANMU_CLOSE))
        }
    }

    private fun mirrorSwitch(mirror: Boolean) {
        if (mirror) {
            SPUtils.getInstance().put(MIRROR_SWITCH, true)
            EventBus.getDefault().post(SettingEvent(SETTING_MIRROR_OPEN))

        } else {
            SPUtils.getInstance().put(MIRROR_SWITCH, false)
            EventBus.getDefault().post(SettingEvent(SETTING_MIRROR_CLOSE))
        }

    }

    private fun cameraSwitch(camera: Boolean) {
        if (camera) {
            EventBus.getDefault().post(SettingEvent(SETTING_CAMERA_OPEN))
        } else {
            EventBus.getDefault().post(SettingEvent(SETTING_CAMERA_CLOSE))
        }
    }

    /**
     * Unlike the other helpers, true maps to SETTING_FLASH_CLOSE and false to SETTING_FLASH_OPEN,
     * matching the inverse shown on the view. Nothing is saved to SPUtils here.
     */
    private fun flashSwitch(flash: Boolean) {

        if (flash) {
            EventBus.getDefault().post(SettingEvent(SETTING_FLASH_CLOSE))
        } else {
            EventBus.getDefault().post(SettingEvent(SETTING_FLASH_OPEN))
        }
    }

}
