/*
 * Collects a live session's name, start time and screen orientation and submits them through
 * CreateLivePresenter, which calls back into onCreateLiveSuccess or onCreateLiveFailure. The
 * create button's enabled state is recalculated by checkIfAllow whenever the name text changes or
 * a time is picked, and the isCreating flag keeps it disabled while a request is pending. Two
 * preview images act as a mutually exclusive orientation choice whose selected state decides
 * screenType at submit time. A successful create sets a result code and closes the screen; a
 * failure shows the message and re-enables the button.
 */
package tv.ralrorix.assistant.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener

import kotlinx.android.synthetic.main.activity_create_live.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseActivity
import tv.ralrorix.assistant.base.BaseMvpActivity
import tv.ralrorix.assistant.presenter.CreateLivePresenter
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.RegexUtil
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.CreateLiveView
import tv.ralrorix.lib.entities.model.Authorization
import tv.ralrorix.lib.entities.response.BaseResponse

class CreateLiveActivity : BaseMvpActivity<CreateLivePresenter>(), CreateLiveView, TextWatcher {

    // "1" = landscape, "2" = portrait
    private var screenType: String = "1"

    // True while a create request is pending.
    private var isCreating = false

    override fun setLayoutResource(): Int {
        return R.layout.activity_create_live
    }

    /**
     * Only logged-in users may open this screen, as declared to the base activity.
     */
    override fun viewAuthorization(): Authorization {
        return Authorization(Authorization.LOGGED)
    }

    override fun initPresenter(): CreateLivePresenter {
        return CreateLivePresenter(this)
    }

    /**
     * Wires every listener and sets the initial orientation selection; the name field reports its
     * edits through this activity's TextWatcher methods.
     */
    override fun init(savedInstanceState: Bundle?) {
        setFullScreenShow(BaseActivity.FullScreenMode.WITHTITLE)
        iv_create_live_back.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            finish()
        }

        et_live_details.addTextChangedListener(this)

        bt_create_live.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            var liveName = et_live_details.text.toString().trim()
            // The name is trimmed before validation, so leading or trailing spaces never reach the
            // presenter.
            if (!RegexUtil.isLivename(liveName)) {
                ToastUtils.showShort("输入名称不符合要求")
                return@setOnClickListener
            }

            // start time in seconds
            val liveStartTime = TimeUtils.string2Millis(tv_show_live_time.text.toString()) / 1000

            // If neither preview were selected, screenType would keep its previous value, which
            // starts as "1".
            if(iv_live_landscape_preview.isSelected){
                screenType = "1"
            } else if (iv_live_portrait_preview.isSelected) {
                screenType = "2"
            }

            // Set before the request so checkIfAllow cannot re-enable the button while the request
            // is pending; only onCreateLiveFailure clears it.
            isCreating = true
            mPresenter.createLive(liveName,screenType,liveStartTime)

            bt_create_live.isEnabled = false
        }

        tv_show_live_time.setOnClickListener{
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            showDatetimePicker()
        }

        tv_set_time.setOnClickListener{
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            showDatetimePicker()
        }

        // Landscape starts selected, and the two checks below paint each preview's background to
        // match its selected state.
        iv_live_landscape_preview.isSelected = true
        if (iv_live_landscape_preview.isSelected)
            iv_live_landscape_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_selected)
        else
            iv_live_landscape_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_defalut)

        if (iv_live_portrait_preview.isSelected)
            iv_live_portrait_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_selected)
        else
            iv_live_portrait_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_defalut)

        // The pair swaps only when the other preview is selected, so exactly one stays selected;
        // tapping the already selected one just repaints it.
        iv_live_landscape_preview.setOnClickListener{
            if (iv_live_portrait_preview.isSelected) {
                iv_live_landscape_preview.isSelected = true
                iv_live_portrait_preview.isSelected = false
                iv_live_portrait_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_defalut)
                iv_live_landscape_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_selected)
            } else{
                iv_live_landscape_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_selected)

            }
        }

        iv_live_portrait_preview.setOnClickListener{
            if (iv_live_landscape_preview.isSelected) {
                iv_live_portrait_preview.isSelected = true
                iv_live_landscape_preview.isSelected = false
                iv_live_portrait_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_selected)
                iv_live_landscape_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_defalut)
            } else{
                iv_live_portrait_preview.background = resources.getDrawable(R.drawable.bg_danmu_preview_selected)

            }
        }


    }

    /**
     * Result code 1 tells the launching screen that a live was created.
     */
    override fun onCreateLiveSuccess(response: BaseResponse) {
        setResult(1)
        finish()
    }

    /**
     * Clears the pending flag and re-enables the button so the user can retry after the message.
     */
    override fun onCreateLiveFailure(code: Int, msg: String?) {
        ToastUtils.showShort(msg)
        isCreating = false
        bt_create_live.isEnabled = true
    }

    /**
     * Re-evaluates the button after every edit to the name.
     */
    override fun afterTextChanged(s: Editable?) {
        checkIfAllow()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Requires a non-blank name and a time label containing a digit, e.g. name "abc" with a label
     * still lacking digits leaves the button disabled; isActivated shows validity alone, while
     * isEnabled is also held off by isCreating.
     */
    private fun checkIfAllow() {
        var ifAllow = false
        var inputName = et_live_details.text.toString()
        var inputTime = tv_show_live_time.text.toString()
        if (!TextUtils.isEmpty(inputName.trim())){
            if (CommonUtils.isContainNumber(inputTime.trim()))
                ifAllow = true
        }
        bt_create_live.isEnabled = ifAllow && !isCreating
        bt_create_live.isActivated = ifAllow
    }

    /**
     * The picker shows year through minute, cannot go before the moment it opens and starts at
     * now; confirming writes the chosen time into the label and rechecks the button.
     */
    private fun showDatetimePicker() {
        val timePickerDialog = TimePickerDialog.Builder()
            .setCallBack(object : OnDateSetListener {
                override fun onDateSet(timePickerView: TimePickerDialog, millseconds: Long) {
                    // The safe call skips the label update when the view reference is null.
                    tv_show_live_time?.run {
                        tv_show_live_time.text = TimeUtils.millis2String(millseconds)
                    }
                    checkIfAllow()
                }
            })
            .setCancelStringId(getString(R.string.bt_cancel))
            .setSureStringId(getString(R.string.confirm))
            .setTitleStringId(getString(R.string.live_set_time))
            .setYearText(getString(R.string.live_time_year))
            .setMonthText(getString(R.string.live_time_month))
            .setDayText(getString(R.string.live_time_day))
            .setHourText(getString(R.string.live_time_hour))
            .setMinuteText(getString(R.string.live_time_minute))
            .setCyclic(false)
            .setMinMillseconds(System.currentTimeMillis())
            .setMaxMillseconds(System.currentTimeMillis() + 9 * 24 * 3600 * 1000000L)
            .setCurrentMillseconds(System.currentTimeMillis())
            .setThemeColor(resources.getColor(R.color.timepicker_dialog_bg))
            .setType(Type.ALL)
            .setWheelItemTextNormalColor(resources.getColor(R.color.timetimepicker_default_text_color))
            .setWheelItemTextSelectorColor(resources.getColor(R.color.colorTextBlue))
            .setWheelItemTextSize(16)
            .build()
        // The tag names this dialog inside the support fragment manager.
        timePickerDialog.show(supportFragmentManager, "TIME_PICKER")
    }
}
