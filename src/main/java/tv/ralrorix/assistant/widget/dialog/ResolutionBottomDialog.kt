/*
 * Shows a bottom sheet with three resolution rows (540, 720, 1080) and highlights the one given by
 * the "config" argument. Each row's label comes from a string array. Tapping a row recolours the
 * rows, records a click statistic, posts a LiveSettingEvent carrying the chosen LIVE_CONFIG
 * constant on the default EventBus, and dismisses the sheet. Set-up runs in onActivityCreated
 * because it reaches the rows through view!!, which is only non-null once the fragment's view
 * exists.
 */
package tv.ralrorix.assistant.widget.dialog

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.resolution_dialog_layout.view.*
import org.greenrobot.eventbus.EventBus
import tv.ralrorix.assistant.R
import tv.ralrorix.lib.event.LiveSettingEvent
import tv.ralrorix.lib.statistics.EventStatistics

/**直播设置分辨码率页面
 */
class ResolutionBottomDialog : BaseBottomDialog() {
    private var mIsPublishing = false
    private var definitionConfig = LiveSettingEvent.LIVE_CONFIG_720P

    companion object {
        fun get() = ResolutionBottomDialog()
    }

    override fun getLayoutRes(): Int =
        R.layout.resolution_dialog_layout

    override fun bindView(v: View) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAction()
    }

    private fun initView() {
        // With no argument bundle this passes null, and with no "config" key it passes 0. Neither
        // matches 1–3, so no row is recoloured and all keep the layout's colours.
        setSelectedItem(arguments?.getInt("config"))
        // The array must hold at least three entries: index 0, 1 and 2 label the 540, 720 and 1080
        // rows in that order.
        val resolutionDefinition = resources.getStringArray((R.array.config_resolution_definition))
        view!!.tv_resolution_ratio_540.text = resolutionDefinition[0]
        view!!.tv_resolution_ratio_720.text = resolutionDefinition[1]
        view!!.tv_resolution_ratio_1080.text = resolutionDefinition[2]
    }

    /**
     * Index 1, 2 or 3 turns the 540, 720 or 1080 row blue, and unSelectedItem then greys the other
     * two, so one row is highlighted. For example, 2 gives a blue 720 row with grey 540 and 1080
     * rows.
     */
    private fun setSelectedItem(index: Int?) {
        when (index) {
            1 -> {
                view!!.tv_resolution_ratio_540.setTextColor(resources.getColor(R.color.live_setting_blue))
            }
            2 -> {
                view!!.tv_resolution_ratio_720.setTextColor(resources.getColor(R.color.live_setting_blue))
            }
            3 -> {
                view!!.tv_resolution_ratio_1080.setTextColor(resources.getColor(R.color.live_setting_blue))
            }

        }
        unSelectedItem(index)
    }

    private fun unSelectedItem(index: Int?) {
        when (index) {
            1 -> {
                view!!.tv_resolution_ratio_720.setTextColor(resources.getColor(R.color.live_setting_gray))
                view!!.tv_resolution_ratio_1080.setTextColor(resources.getColor(R.color.live_setting_gray))
            }
            2 -> {
                view!!.tv_resolution_ratio_540.setTextColor(resources.getColor(R.color.live_setting_gray))
                view!!.tv_resolution_ratio_1080.setTextColor(resources.getColor(R.color.live_setting_gray))
            }
            3 -> {
                view!!.tv_resolution_ratio_720.setTextColor(resources.getColor(R.color.live_setting_gray))
                view!!.tv_resolution_ratio_540.setTextColor(resources.getColor(R.color.live_setting_gray))
            }
        }
    }

    private fun initAction() {

        // Each handler recolours first, then logs and broadcasts, then dismisses. Subscribers
        // receive the LIVE_CONFIG constant, not the 1–3 row index.
        view!!.tv_resolution_ratio_540.setOnClickListener {
            setSelectedItem(1)
            EventStatistics.recordEvent(EventStatistics.RESOLUTIN_RATIO_540P, EventStatistics.ONCLICK)
            EventBus.getDefault().post(LiveSettingEvent(LiveSettingEvent.LIVE_CONFIG_540P))
            dismiss()
        }
        view!!.tv_resolution_ratio_720.setOnClickListener {
            setSelectedItem(2)
            EventStatistics.recordEvent(EventStatistics.RESOLUTIN_RATIO_720P, EventStatistics.ONCLICK)
            EventBus.getDefault().post(LiveSettingEvent(LiveSettingEvent.LIVE_CONFIG_720P))
            dismiss()
        }
        view!!.tv_resolution_ratio_1080.setOnClickListener {
            setSelectedItem(3)
            EventStatistics.recordEvent(EventStatistics.RESOLUTIN_RATIO_1080P, EventStatistics.ONCLICK)
            EventBus.getDefault().post(LiveSettingEvent(LiveSettingEvent.LIVE_CONFIG_1080P))
            dismiss()
        }
    }
}
