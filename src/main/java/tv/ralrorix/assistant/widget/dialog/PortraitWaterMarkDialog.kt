/*
 * Shows a bottom-sheet grid of paged watermark images and lets the user pick one, or up to five in
 * multi-select mode, then loads a bitmap for each pick before handing the results on. The inner
 * adapter fetches pages from Api and keeps the positions in the order they were checked, so each
 * checked cell can show its selection number. Each view holder routes cell clicks to
 * choiceWaterMark, which flips isChecked on the adapter's list. On confirm, every checked item is
 * loaded through Glide, and the bitmaps and their watermarks go to imgSelectListener if one is
 * set, or otherwise out as a WaterMarkEvent. The mode must be set before items are clicked, as get
 * does.
 */
package tv.ralrorix.assistant.widget.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralrorix.stream.L

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.portrait_dialog_watermark_list.*
import kotlinx.android.synthetic.main.portrait_item_watermark.view.*

import org.greenrobot.eventbus.EventBus

import rx.Observable

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseBottomAdapter
import tv.ralrorix.assistant.base.BaseViewHolder
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.widget.GalleryLayout
import tv.ralrorix.lib.entities.event.WaterMarkEvent
import tv.ralrorix.lib.entities.model.WaterMark
import tv.ralrorix.lib.glide.GlideApp
import tv.ralrorix.lib.glide.GlideImageUtils
import tv.ralrorix.lib.http.Api

class PortraitWaterMarkDialog : BaseBottomDialog() {

    override fun getLayoutRes(): Int {
        return R.layout.portrait_dialog_watermark_list
    }

    /**
     * Created with the dialog and shared by initView, the confirm handler and every view holder.
     */
    private val mWaterMarkItemAdapter: WaterMarkItemAdapter = WaterMarkItemAdapter()

    /**
     * Read by choiceWaterMark on each click: true toggles only the clicked item, false makes the
     * clicked item the only checked one.
     */
    private var mIsMultiSelected = false


    companion object {
        private val TAG = "PortraitWaterMarkDialog"

        fun get(multiSelect: Boolean): PortraitWaterMarkDialog {
            val dialog = PortraitWaterMarkDialog()
            dialog.setMultiSelected(multiSelect)
            return dialog
        }

    }

    fun setMultiSelected(multiSelected: Boolean) {
        mIsMultiSelected = multiSelected
    }

    override fun bindView(v: View?) {

    }

    /**
     * The synthetic view references need the created view, so initView runs here rather than in
     * bindView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()

    }


    private fun initView() {

        val screenHeight = ScreenUtils.getScreenHeight()
        val layoutParams = rv_watermark.layoutParams
        // -1 is MATCH_PARENT; the list takes 65% of the screen height, e.g. 1920 px gives 1248 px.
        layoutParams.width = -1
        layoutParams.height = (screenHeight * 0.65).toInt()
        rv_watermark.layoutParams = layoutParams

        val gridLayoutManager = GridLayoutManager(context, 4)
        rv_watermark.layoutManager = gridLayoutManager

        mWaterMarkItemAdapter.setSwipeRefreshLayout(watermark_refresh_layout)
        // Posting defers the spinner until the layout is attached, so it shows while the adapter's
        // first page loads.
        watermark_refresh_layout.post { watermark_refresh_layout.isRefreshing = true }
        watermark_refresh_layout.setColorSchemeResources(R.color.blue_light)
        mWaterMarkItemAdapter.setEmptyMsg(resources.getString(R.string.base_empty_material_library))
        mWaterMarkItemAdapter.setEmptyTipsColor(resources.getColor(R.color.gray_light_two))
        rv_watermark.adapter = mWaterMarkItemAdapter
        mWaterMarkItemAdapter.notifyDataSetChanged()

        signal_source_dialog_cancel.setOnClickListener {
            EventBus.getDefault().post(WaterMarkEvent(WaterMarkEvent.WATER_MARK_CANCEL_ADD))
            dismiss()
        }

        signal_source_dialog_ok.isClickable = false
        signal_source_dialog_ok.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            val allSelectedItem = getAllSelectedItem()

            // Counters and result lists are reset on each confirm, because the Glide callbacks
            // below update them asynchronously.
            mResults.clear()
            mPrepares.clear()
            mSize = allSelectedItem.size
            mIndex = 0
            // When nothing is checked, a toast is shown and no loading starts.
            if (mSize <= 0) {
                ToastUtils.showShort("请至少选择一个水印")
                return@setOnClickListener
            }


            val dialog = SpotsDialog(context)
            dialog.show()
            // All loads start at once and add to mPrepares and mResults in completion order, so
            // the two lists stay paired but may not follow selection order. If any load fails,
            // mIndex cannot reach mSize, so nothing is delivered for that confirm.
            for (mark in allSelectedItem) {
                // The suffix is appended to originalUrl as is, and the application context keeps
                // the request independent of this fragment.
                GlideApp.with(context!!.applicationContext).asBitmap().load(mark.originalUrl + "!750").into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        L.e("GLIDE", "glide load bitmap completed")
                        mIndex++
                        mPrepares.add(resource)
                        mResults.add(mark)
                        // With three items checked, the third successful load sets mIndex to 3,
                        // which equals mSize, so delivery happens exactly once.
                        if (mIndex == mSize) {
                            dialog.dismiss()
                            // A registered listener takes precedence, and the event is posted only
                            // when none is set.
                            if (imgSelectListener != null) {
                                imgSelectListener!!.onImgSelectListener(mPrepares, mResults)
                            } else {
                                EventBus.getDefault().post(WaterMarkEvent(WaterMarkEvent.WATER_MARK_TO_CAMERA, mPrepares, mResults))
                                L.e("GLIDE", "glide load bitmap completed")
                            }

                            dismiss()
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        ToastUtils.showShort("加载失败")
                        dialog.dismiss()
                    }
                })

            }
        }


    }


    /**
     * Returns the checked items in list order, not click order.
     */
    private fun getAllSelectedItem(): List<WaterMark> {
        return mWaterMarkItemAdapter.list
                .filter { it.isChecked }
    }


    interface OnImgSelectListener {
        fun onImgSelectListener(imgs: ArrayList<Bitmap>,watermark:List<WaterMark>)
    }

    interface OnItemClickListener {

        fun onItemViewClick(view: View, position: Int)
    }

    internal var imgSelectListener: OnImgSelectListener? = null
    fun setOnImgSelectListener(listener: OnImgSelectListener) {
        this.imgSelectListener = listener
    }

    /**
     * Shared by the Glide callbacks of the current confirm: mIndex counts successful loads and
     * mSize is the number expected.
     */
    private val mPrepares: ArrayList<Bitmap> = ArrayList()
    private val mResults:ArrayList<WaterMark> = ArrayList()
    private var mIndex: Int = 0
    private var mSize: Int = 0

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            val screenHeight = ScreenUtils.getScreenHeight()
            // The window is 80% of the screen height, e.g. 1920 px gives 1536 px, leaving room
            // around the 65% list.
            val dialogHeight = (screenHeight * 0.8).toInt()
            dialog.window!!.setLayout(-1, dialogHeight)
        }
    }


    inner class WaterMarkItemAdapter : BaseBottomAdapter<WaterMark>() {
        /**
         * A response with a null list becomes an empty page.
         */
        override fun request(nextPage: Int): Observable<Array<WaterMark>>? {
            return Api.instance().getWaterMarks(nextPage)
                    .map { it.list ?: emptyArray() }
        }

        override fun onCreateItemViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder {
            return WaterMarkItemViewHolder(context, parent)

        }

        override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {

            val watermark = getList().get(position)
            (holder as WaterMarkItemViewHolder).setWaterMarkItem(watermark)



            (holder.itemView as GalleryLayout).apply {
                this.setChecked(watermark.isChecked)
                val checkedIndex = getCheckedIndexByPosition(position)
                // getCheckedIndexByPosition returns -1 for an unordered position, so the badge
                // gets 0; the first position picked gets 1.
                setCheckedIndex(checkedIndex + 1)
            }

            //点击事件
            holder.itemView.setOnClickListener {
                // The position is captured at bind time, and notifyDataSetChanged after each click
                // rebinds every cell with current positions.
                mOnItemClickListener?.onItemViewClick(holder.itemView,position)
            }
        }


        private var mOnItemClickListener: PortraitWaterMarkDialog.OnItemClickListener? = null
        /**
         * Holds positions in the order they were checked, and a cell's badge is its index here
         * plus one.
         */
        private val checkedIndexs = ArrayList<Int>()

        fun setOnItemClickListener(onItemClickListener: PortraitWaterMarkDialog.OnItemClickListener) {
            this.mOnItemClickListener = onItemClickListener
        }

        /**
         * Toggles the position's membership, and is called only in multi-select mode alongside the
         * isChecked flip.
         */
        fun updateCheckedIndex(position: Int) {

            if (checkedIndexs.contains(position)) {
                checkedIndexs.remove(position)
            } else {
                checkedIndexs.add(position)
            }

        }

        private fun getCheckedIndexByPosition(position: Int): Int {
            dropStaleCheckedIndexs()
            for ((index, value) in checkedIndexs.withIndex()) {
                if(value == position){
                    return index
                }
            }

            return -1
        }

        fun isPositionChecked(position: Int) : Boolean {
            dropStaleCheckedIndexs()
            return checkedIndexs.contains(position)
        }

        fun getCheckedCount(): Int {
            dropStaleCheckedIndexs()
            return  checkedIndexs.size
        }

        /**
         * Drops positions past the end of the list or whose item is no longer checked, so order
         * lookups and counts only see live selections.
         */
        private fun dropStaleCheckedIndexs() {
            checkedIndexs.removeAll { it >= list.size || !list[it].isChecked }
        }

    }

    inner class WaterMarkItemViewHolder(context: Context, parent: ViewGroup) : BaseViewHolder(context, parent, R.layout.portrait_item_watermark) {


        init {
            // The adapter holds a single listener, so each new holder replaces it with the same
            // behaviour and the last one created stays in use.
            mWaterMarkItemAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemViewClick(view: View, position: Int) {
                    // Once five positions are checked, only clicks on an already checked cell go
                    // through, and those uncheck it.
                    if(mWaterMarkItemAdapter.getCheckedCount() == 5 && !mWaterMarkItemAdapter.isPositionChecked(position)){
                        ToastUtils.showShort(R.string.max_support_sticker_five);
                    }else{
                        choiceWaterMark(position)
                    }
                }
            })
        }



        fun setWaterMarkItem(watermark: WaterMark?) {

            if (watermark != null) {
                GlideImageUtils.showImage(this@PortraitWaterMarkDialog.context, watermark.originalUrl,itemView.iv_watermark)
            }

        }

        /**
         * Walks the whole list so that single-select mode can clear every other item in the same
         * pass.
         */
        private fun choiceWaterMark(position: Int) {
            val size = mWaterMarkItemAdapter.list.size
            for (i in 0 until size) {

                if (mIsMultiSelected) {

                    if (i == position) {

                        mWaterMarkItemAdapter.list[i].isChecked = !mWaterMarkItemAdapter.list[i].isChecked
                        mWaterMarkItemAdapter.updateCheckedIndex(position)

                    }

                } else {
                    // In single-select mode, clicking an already checked item leaves it checked,
                    // and checkedIndexs is not updated.
                    mWaterMarkItemAdapter.list[i].isChecked = i == position
                }
            }

            // Rebinds all cells so that check marks and order badges on other items refresh too.
            mWaterMarkItemAdapter.notifyDataSetChanged()
        }
    }
}
