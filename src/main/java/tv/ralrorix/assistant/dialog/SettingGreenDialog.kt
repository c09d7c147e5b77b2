/*
 * Lets the user tune two integer values, a similarity and a smoothness, and previews each change
 * by sending an "editSettingGreen" event with a PipGreenOverlay through the dispatcher. Each value
 * can be changed three ways: by dragging its seekbar, by tapping its add or minus button, or by
 * typing a number in its text field. The buttons and the field only set the seekbar progress. That
 * makes MySeekerBarChangeListener the one place that copies the value into the field, stores it in
 * currentSimilary or currentSoomth and sends the preview. Save sends those stored values with
 * preView true, Cancel sends zeros with preView false, and both then dismiss.
 */
package tv.ralrorix.assistant.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.SeekBar
import android.widget.TextView
import kotlinx.android.synthetic.main.dialog_set_green.view.*
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseNotifyBottomDialog
import tv.ralrorix.assistant.model.PipGreenOverlay
import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.assistant.utils.UiUtil

@SuppressLint("ValidFragment")
class SettingGreenDialog(val dispatcher: EventDispatcher): BaseNotifyBottomDialog(dispatcher) {

    /**
     * Starting similarity progress, and also the value restored when the similarity field holds
     * empty or non-digit text; GREEN_SMOOTH does the same for smoothness.
     */
    private val GREEN_SIMILARITY = 353
    private val GREEN_SMOOTH = 96
    /**
     * Only MySeekerBarChangeListener writes these, and overlays read them, so until a seekbar
     * changes they keep their defaults.
     */
    private var currentSimilary = GREEN_SIMILARITY;
    private var currentSoomth = GREEN_SMOOTH;

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView must run before initAction. The starting progress is set while no change
        // listener is attached, so opening the dialog sends no preview event.
        initView()
        initAction()
    }

    private fun initView() {
        view.similarity_seekerbar?.isEnabled = true
        view.smooth_seekerbar?.isEnabled = true

        view.similar_add?.isEnabled = true
        view.similar_minus?.isEnabled = true
        view.smooth_add?.isEnabled = true
        view.smooth_minus?.isEnabled = true
        view.similar_current?.isEnabled = false
        view.smooth_current?.isEnabled = false

        view.similarity_seekerbar?.progress = GREEN_SIMILARITY
        view.smooth_seekerbar?.progress = GREEN_SMOOTH
    }

    private fun initAction() {
        view.tv_cancel?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Cancel sends a zero smoothness and zero similarity with preView false, not the
            // values currently shown.
            val pipGreenOverlay = PipGreenOverlay(1f,1f,1f,1f,null, 0, 0, false)
            pipGreenOverlay.preView  = false
            mDispatcher.sendEvent("editSettingGreen", pipGreenOverlay)
            dismiss()
        }
        view.tv_save?.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // PipGreenOverlay takes smoothness before similarity, the same order used in
            // onProgressChanged.
            val pipGreenOverlay = PipGreenOverlay(1f,1f,1f,1f,null, currentSoomth, currentSimilary, true)
            pipGreenOverlay.preView  = true
            mDispatcher.sendEvent("editSettingGreen", pipGreenOverlay)
            dismiss()
        }
        // Steps up by one but never past the seekbar's max. Setting progress then fires the change
        // listener, which updates the field and sends a preview.
        view.similar_add?.setOnClickListener {
            var newProgress = view.similarity_seekerbar!!.progress + 1
            if (newProgress > view.similarity_seekerbar!!.max) {
                newProgress = view.similarity_seekerbar!!.max
            }
            view.similarity_seekerbar!!.progress = newProgress
        }
        view.similar_minus?.setOnClickListener {
            var newProgress = view.similarity_seekerbar!!.progress - 1;
            // The floor is 1, not 0: at progress 1 a tap computes 0, which is clamped back to 1.
            if (newProgress < 1) {
                newProgress = 1
            }
            view.similarity_seekerbar?.progress = newProgress
        }
        view.smooth_add?.setOnClickListener {
            var newProgress = view.smooth_seekerbar!!.progress + 1;
            if (newProgress > view.smooth_seekerbar!!.max) {
                newProgress = view.smooth_seekerbar!!.max
            }
            view.smooth_seekerbar!!.progress = newProgress
        }
        view.smooth_minus?.setOnClickListener {
            var newProgress = view.smooth_seekerbar!!.progress - 1;
            if (newProgress < 1) {
                newProgress = 1
            }
            view.smooth_seekerbar!!.progress = newProgress
        }
        view.similar_current?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        view.smooth_current?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        view.similar_current?.setOnEditorActionListener(GreenEditorListener(0));
        view.smooth_current?.setOnEditorActionListener(GreenEditorListener(1));
        // The seekbar listeners take 0 for similarity; any other value selects smoothness.
        view.similarity_seekerbar?.setOnSeekBarChangeListener(MySeekerBarChangeListener(0))
        view.smooth_seekerbar?.setOnSeekBarChangeListener(MySeekerBarChangeListener(1))
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_set_green
    }

    override fun bindView(v: View?) {

    }

    // 0 相似度，1是光滑度
    inner class GreenEditorListener(private val option: Int): TextView.OnEditorActionListener {

        /**
         * Acts only on Done, Next or an Enter key event; other editor actions change nothing.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            var isEnterKey = false
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                isEnterKey = true
            } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                isEnterKey = true
            }
            if (isEnterKey) {
                val value = if (option == 0) view.similar_current!!.text.toString() else view.smooth_current!!.text.toString()
                // isDigitsOnly rejects signs and decimal points, so input such as "-5" or "2.5",
                // like an empty field, resets that value to its default.
                if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
                    if (option == 0) {
                        view.similarity_seekerbar!!.progress = GREEN_SIMILARITY
                        view.similar_current?.setText(GREEN_SIMILARITY.toString())
                    } else {
                        view.smooth_seekerbar!!.progress = GREEN_SMOOTH
                        view.smooth_current!!.setText(GREEN_SMOOTH.toString())
                    }
                } else {
                    // Digit strings are clamped to 1..1000, so "2500" becomes 1000 and "0" becomes
                    // 1. The field is then rewritten so it shows the clamped number.
                    var progress = Integer.parseInt(value)
                    if (progress > 1000) {
                        progress = 1000
                    }
                    if (progress < 1) {
                        progress = 1
                    }
                    if (option == 0) {
                        view.similarity_seekerbar!!.progress = progress
                        view.similar_current?.setText(progress.toString())
                    } else {
                        view.smooth_seekerbar!!.progress = progress
                        view.smooth_current!!.setText(progress.toString())
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false
        }
    }

    inner class MySeekerBarChangeListener(private val name: Int) : SeekBar.OnSeekBarChangeListener {

        /**
         * Runs for every progress change, whether from a drag, a button or the text field, because
         * fromUser is not checked. Each call sends a preview with both stored values.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (name == 0) {
                view.similar_current!!.setText(progress.toString())
                currentSimilary = progress
            } else {
                view.smooth_current!!.setText(progress.toString())
                currentSoomth = progress
            }
            val pipGreenOverlay = PipGreenOverlay(1f,1f,1f,1f,null, currentSoomth, currentSimilary, true)
            mDispatcher.sendEvent("editSettingGreen", pipGreenOverlay)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) { }

        override fun onStopTrackingTouch(seekBar: SeekBar?) { }
    }

}
