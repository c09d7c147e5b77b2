/*
 * A full-screen resolution picker on the shared dialog_base_list layout. The "config" argument (1,
 * 2 or 3) marks the current choice in red_light_two, and the labels come from
 * config_resolution_definition. Tapping item n highlights it, records a statistics event, posts a
 * LiveSettingEvent on the default EventBus and dismisses; items 1, 2 and 3 map to 540P, 720P and
 * 1080P. Subscribers to that bus apply the change, and a background tap closes the dialog without
 * posting.
 */
package tv.ralrorix.assistant.dialog

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.dialog_base_list.*
import org.greenrobot.eventbus.EventBus
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.lib.event.LiveSettingEvent
import tv.ralrorix.lib.statistics.EventStatistics

class LiveSettingDialog : BaseDialog() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAction()
    }

    companion object {
        fun get(): LiveSettingDialog {
            return LiveSettingDialog()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_base_list
    }

    private fun initView(){
        // With no arguments the index is null, and with no "config" key getInt returns 0; neither
        // matches 1 to 3, so the layout's colours stay.
        setSelectedItem(arguments?.getInt("config"))
        // The array needs at least three entries; entries 0, 1 and 2 label items 1, 2 and 3.
        val string:Array<String> =resources.getStringArray(R.array.config_resolution_definition)
        tv_dialog_base_item1.setText(string[0])
        tv_dialog_base_item2.setText(string[1])
        tv_dialog_base_item3.setText(string[2])
    }

    /**
     * Colours the chosen item, then unSelectedItem whites the other two; e.g. index 2 makes item2
     * red and items 1 and 3 white.
     */
    private fun setSelectedItem(index:Int?){
        when(index){
            1-> tv_dialog_base_item1.setTextColor(resources.getColor(R.color.red_light_two))
            2-> tv_dialog_base_item2.setTextColor(resources.getColor(R.color.red_light_two))
            3-> tv_dialog_base_item3.setTextColor(resources.getColor(R.color.red_light_two))
        }
        unSelectedItem(index)
    }

    /**
     * Only 1, 2 and 3 change anything, and each case whites exactly the two items it does not
     * name.
     */
    private fun unSelectedItem(index:Int?){
        when(index){
            1-> {
                tv_dialog_base_item2.setTextColor(resources.getColor(R.color.white))
                tv_dialog_base_item3.setTextColor(resources.getColor(R.color.white))
            }
            2-> {
                tv_dialog_base_item1.setTextColor(resources.getColor(R.color.white))
                tv_dialog_base_item3.setTextColor(resources.getColor(R.color.white))
            }
            3-> {
                tv_dialog_base_item2.setTextColor(resources.getColor(R.color.white))
                tv_dialog_base_item1.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    private fun initAction(){
        tv_dialog_base_item1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Order for each item: highlight, record the statistic, post the event, dismiss.
                setSelectedItem(1)
                EventStatistics.recordEvent(EventStatistics.RESOLUTIN_RATIO_540P,EventStatistics.ONCLICK)
                EventBus.getDefault().post(LiveSettingEvent(LiveSettingEvent.LIVE_CONFIG_540P))
                dismiss()
            }
        })

        tv_dialog_base_item2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setSelectedItem(2)
                EventStatistics.recordEvent(EventStatistics.RESOLUTIN_RATIO_720P,EventStatistics.ONCLICK)
                EventBus.getDefault().post(LiveSettingEvent(LiveSettingEvent.LIVE_CONFIG_720P))
                dismiss()
            }
        })

        tv_dialog_base_item3.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setSelectedItem(3)
                EventStatistics.recordEvent(EventStatistics.RESOLUTIN_RATIO_1080P,EventStatistics.ONCLICK)
                EventBus.getDefault().post(LiveSettingEvent(LiveSettingEvent.LIVE_CONFIG_1080P))
                dismiss()
            }
        })

        // Closes without posting an event, so the current setting stays as it was.
        rv_dialog_base.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // -1 is MATCH_PARENT in both directions, so the background view covers the screen and
        // catches taps outside the items.
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                -1, -1
            )
        }
    }
}
