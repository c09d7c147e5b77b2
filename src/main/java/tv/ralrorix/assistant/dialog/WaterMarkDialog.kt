/*
 * Shows a full-screen dialog with a five-column grid of watermarks fetched page by page from Api,
 * lets the user mark them, and on confirm turns the marked ones into bitmaps. A tap goes from the
 * adapter's click listener, installed by each view holder, to choiceWaterMark, which flips
 * isChecked on the models. In multi-select mode the adapter also keeps checkedIndexs in pick
 * order, to draw 1-based badges and cap picks at five. The OK button loads each marked watermark
 * through Glide and counts successes in mIndex against mSize. Once all arrive it passes the
 * bitmaps and models to imgSelectListener or, if none is set, posts them in a WaterMarkEvent, then
 * dismisses.
 */
package tv.ralrorix.assistant.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralrorix.stream.L
import dmax.dialog.SpotsDialog
import org.greenrobot.eventbus.EventBus
import rx.Observable
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseAdapter
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.base.BaseViewHolder
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.widget.WaterMarkListLayout
import tv.ralrorix.assistant.widget.RalrorixImageView
import tv.ralrorix.lib.entities.event.WaterMarkEvent
import tv.ralrorix.lib.entities.model.WaterMark
import tv.ralrorix.lib.glide.GlideApp
import tv.ralrorix.lib.glide.GlideImageUtils
import tv.ralrorix.lib.http.Api

class WaterMarkDialog : BaseDialog() {
    fun setMultiSelected(isMultiSelected: Boolean) {
        this.mIsMultiSelected = isMultiSelected
    }

    /**
     * Set once through get(); true makes a tap toggle just that item, false makes the tapped item
     * the only checked one.
     */
    private var mIsMultiSelected: Boolean = false
    private val mWaterMarkItemAdapter: WaterMarkItemAdapter = WaterMarkItemAdapter()
    /**
     * When set, receives the loaded bitmaps directly and the WATER_MARK_TO_CAMERA event is not
     * posted.
     */
    internal var imgSelectListener: OnImgSelectListener? = null

    override fun getLayoutId(): Int =
        R.layout.dialog_watermark_list

    /**
     * Views are looked up through the fragment's view, which exists by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        val layoutManager = GridLayoutManager(getContext(), 5)
        requireView().findViewById<RecyclerView>(R.id.rv_watermark).setLayoutManager(layoutManager)
        mWaterMarkItemAdapter.setSwipeRefreshLayout(requireView().findViewById(R.id.watermark_refresh_layout))
        // Posted so the refresh spinner is switched on in a later turn of the main thread's queue,
        // after this setup has finished.
        requireView().findViewById<SwipeRefreshLayout>(R.id.watermark_refresh_layout).post(object : Runnable {
            override fun run() {
                requireView().findViewById<SwipeRefreshLayout>(R.id.watermark_refresh_layout).setRefreshing(true)
            }

        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.watermark_refresh_layout).setColorSchemeResources(R.color.blue_light)
        val emptyMsgId = R.string.base_empty_material_library
        val emptyMsg = getResources().getString(emptyMsgId)
        mWaterMarkItemAdapter.setEmptyMsg(emptyMsg)
        mWaterMarkItemAdapter.setEmptyTipsColor(getResources().getColor(R.color.gray_light_two))
        requireView().findViewById<RecyclerView>(R.id.rv_watermark).setAdapter(mWaterMarkItemAdapter)
        mWaterMarkItemAdapter.notifyDataSetChanged()

        requireView().findViewById<TextView>(R.id.signal_source_dialog_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Cancel tells subscribers that no watermark will be added, then closes.
                        EventBus.getDefault().post(WaterMarkEvent(WaterMarkEvent.WATER_MARK_CANCEL_ADD))
                        dismiss()
                    }
                })
        requireView().findViewById<TextView>(R.id.signal_source_dialog_ok)
                .setClickable(false)
        requireView().findViewById<TextView>(R.id.signal_source_dialog_ok)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Ignores a quick second tap so one selection does not start two load
                        // rounds.
                        if (UiUtil.isFastDoubleClick()) return
                        var watermarks: List<WaterMark> = getAllSelectedItem()
                        // Counters and result lists are reset on every press, so each round starts
                        // from zero.
                        mResults.clear()
                        mPrepares.clear()
                        mSize = watermarks.size
                        mIndex = 0
                        if (mSize == 0) {
                            ToastUtils.showShort("请至少选择一个水印")
                            return
                        }
                        // The spinner stays up until every bitmap has arrived or one has failed.
                        var dialog: SpotsDialog = SpotsDialog(getContext())
                        dialog.show()
                        for (mark: WaterMark in watermarks) {
                            // Each marked watermark is fetched as a Bitmap from its originalUrl
                            // with "!750" appended, using the application context.
                            GlideApp.with(getContext()!!.applicationContext).asBitmap().load(mark.originalUrl + "!750").into(object : SimpleTarget<Bitmap>() {
                                // A failure toasts and hides the spinner, but mIndex then never
                                // reaches mSize, so nothing is delivered and the dialog stays
                                // open.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    ToastUtils.showShort("加载失败")
                                    dialog.dismiss()
                                }

                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    L.e("GLIDE", "glide load bitmap completed")
                                    // Callbacks arrive in completion order, so mPrepares and
                                    // mResults follow load order rather than pick order, but stay
                                    // paired index by index because both are appended together.
                                    // With three marks, mSize is 3 and the third arrival makes
                                    // mIndex 3 and delivers.
                                    mIndex++
                                    mPrepares.add(resource)
                                    mResults.add(mark)
                                    if (mIndex ==mSize) {
                                        dialog.dismiss()
                                        if (imgSelectListener != null) {
                                            imgSelectListener!!.onImgSelectListener(mPrepares, mResults)
                                        } else {
                                            EventBus.getDefault().post(WaterMarkEvent(WaterMarkEvent.WATER_MARK_TO_CAMERA, mPrepares, mResults))
                                            L.e("GLIDE", "glide load bitmap completed")
                                        }
                                        // Closes only after delivery, so the lists handed on are
                                        // complete.
                                        dismiss()
                                    }
                                }
                            })
                        }
                    }
                })
    }

    /**
     * Returns the checked models in list order; an empty result makes the OK handler stop with a
     * toast.
     */
    private fun getAllSelectedItem(): List<WaterMark> {
        val src = mWaterMarkItemAdapter.list
        val results = ArrayList<WaterMark>()
        for (s in src) {
            if (s.isChecked) {
                results.add(s)
            }
        }
        return results
    }

    /**
     * Stretches the dialog window to fill the screen both ways.
     */
    override fun onStart() {
        super.onStart()
        if (getDialog().window != null) {
            getDialog().window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Shared by the Glide callbacks of one OK press: mSize is how many loads were started, mIndex
     * how many have succeeded.
     */
    private var mIndex = 0
    private var mSize = 0
    private val mPrepares = arrayListOf<Bitmap>()
    private val mResults = arrayListOf<WaterMark>()

    fun setOnImgSelectListener(onImgSelectListener: OnImgSelectListener) {
        this.imgSelectListener = onImgSelectListener
    }

    /**
     * The lists are parallel: imgs[i] is the bitmap loaded for watermark[i].
     */
    interface OnImgSelectListener {
        fun onImgSelectListener(imgs: ArrayList<Bitmap>, watermark: List<WaterMark>)
    }

    inner class WaterMarkItemViewHolder(context: Context, parent: ViewGroup) : BaseViewHolder(context, parent, R.layout.item_watermark) {
        init {
            // Each new holder replaces the adapter's single listener; any instance acts the same,
            // since choiceWaterMark touches only dialog-level state. With five checked, a tap on
            // an unchecked item is refused, while a checked one can still be unticked;
            // isPositionChecked runs only after getCheckedCount has dropped stale entries.
            mWaterMarkItemAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemViewClick(view: View, position: Int) {
                    if (mWaterMarkItemAdapter.getCheckedCount() == 5 && !mWaterMarkItemAdapter.isPositionChecked(position)) {
                        ToastUtils.showShort(R.string.max_support_sticker_five)
                    } else {
                        choiceWaterMark(position)
                    }
                }
            })
        }

        /**
         * A null model leaves the cell's image untouched.
         */
        fun setWaterMarkItem(watermark: WaterMark?) {
            if (watermark != null) {
                GlideImageUtils.showImage(this@WaterMarkDialog.context, watermark?.originalUrl, itemView.findViewById<RalrorixImageView>(R.id.iv_watermark))
            }
        }

        /**
         * In multi-select mode only the tapped item flips and its position is toggled in
         * checkedIndexs. In single-select mode every item is rewritten so the tapped one alone is
         * checked, and checkedIndexs is left as is. The full rebind then redraws checks and
         * badges.
         */
        private fun choiceWaterMark(position: Int) {
            val questions = mWaterMarkItemAdapter.list
            val size = questions.size
            for (i in 0 until size) {
                if (mIsMultiSelected) {
                    if (i == position) {
                        val watermark = questions[i]
                        watermark.isChecked = !watermark.isChecked
                        mWaterMarkItemAdapter.updateCheckedIndex(position)
                    }
                } else {
                    val watermark = questions[i]
                    watermark.isChecked = i == position
                }
            }
            mWaterMarkItemAdapter.notifyDataSetChanged()
        }
    }

    inner class WaterMarkItemAdapter : BaseAdapter<WaterMark>() {

        private var mOnItemClickListener: OnItemClickListener? = null

        /**
         * A response without a list becomes an empty array for that page.
         */
        override fun request(nextPage: Int): Observable<Array<WaterMark>>? {
            return Api.instance()
                    .getWaterMarks(nextPage)
                    .map { t -> t.list ?: emptyArray() }
        }

        override fun onCreateItemViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder {
            return WaterMarkItemViewHolder(context, parent)
        }

        override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {
            val waterMark = list[position]
            val watermarkItemViewHolder = holder as WaterMarkItemViewHolder
            watermarkItemViewHolder.setWaterMarkItem(waterMark)
            // The item layout's root has to be a WaterMarkListLayout for this cast.
            val watermarkListLayout = holder.itemView as WaterMarkListLayout
            watermarkListLayout.setChecked(waterMark.isChecked)
            // The badge shows 1-based pick order; an item not in checkedIndexs gets 0.
            watermarkListLayout.setCheckedIndex(getCheckedIndexByPosition(position) + 1)
            // The listener captures the bind-time position, and every rebind installs a fresh one.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mOnItemClickListener?.onItemViewClick(holder.itemView, position)
                }

            })
        }

        fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
            mOnItemClickListener = onItemClickListener
        }

        /**
         * Positions of checked items in the order they were picked, first pick first.
         */
        private val checkedIndexs = ArrayList<Int>()

        /**
         * A position already present is removed; otherwise it is appended at the end.
         */
        fun updateCheckedIndex(checkedPosition: Int) {
            if (checkedIndexs.contains(checkedPosition)) {
                checkedIndexs.remove(checkedPosition)
            } else {
                checkedIndexs.add(checkedPosition)
            }
        }

        // Order in which the item at position was selected, or -1 if it is not selected
        private fun getCheckedIndexByPosition(position: Int): Int {
            dropStaleCheckedIndexs()
            // Picks at positions 7, 2 and 4 give [7, 2, 4], so position 2 returns 1 and is drawn
            // as 2; unticking 7 makes it return 0.
            return checkedIndexs.indices
                    .firstOrNull { checkedIndexs[it] == position }
                    ?: -1
        }

        fun isPositionChecked(position: Int): Boolean {
            return checkedIndexs.contains(position)
        }

        fun getCheckedCount(): Int {
            dropStaleCheckedIndexs()
            return checkedIndexs.size
        }

        private fun dropStaleCheckedIndexs() {
            // Removes positions past the list's end or whose model is no longer checked, such as
            // after the list shrinks or is replaced by unchecked models.
            checkedIndexs.removeAll { it >= list.size || !list[it].isChecked }
        }
    }

    companion object {
        private val TAG = "WaterMarkDialog"

        /**
         * Lets callers write WaterMarkDialog[true] to get a multi-select instance.
         */
        operator fun get(multiSelect: Boolean): WaterMarkDialog {
            val waterMarkDialog = WaterMarkDialog()
            waterMarkDialog.setMultiSelected(multiSelect)
            return waterMarkDialog
        }
    }

    interface OnItemClickListener {
        fun onItemViewClick(view: View, position: Int)
    }
}

// The support Fragment (28) has no requireView(): the view, there from onCreateView on.
private fun Fragment.requireView(): View = view!!
