/*
 * Binds ImageFile entries to item_watermark cells of type WaterMarkListLayout, loading each
 * picture by path through GlideImageUtils and showing its checked flag and selection order. The
 * checked flag comes from the ImageFile itself, while the order comes from checkedIndexs, a list
 * of positions kept in toggle order by updateCheckedIndex, so the two are tracked separately.
 * Clicks on a cell report its bound position to the OnItemClickListener, if one is registered.
 */
package tv.ralrorix.assistant.adapter

import android.content.Context
import android.view.View

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.AbsRecycleAdapter
import tv.ralrorix.assistant.widget.WaterMarkListLayout
import tv.ralrorix.assistant.widget.RalrorixImageView
import tv.ralrorix.lib.glide.GlideImageUtils
import tv.ralrorix.lib.widget.filefilter.entity.ImageFile

class SdCardWaterMarkAdapter(context: Context) : AbsRecycleAdapter<ImageFile>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    var context: Context
    private val checkedIndexs = ArrayList<Int>()

    init {
        this.context = context
    }

    interface OnItemClickListener {
        fun onItemViewClick(view: View, position: Int)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_watermark
    }

    override fun convert(holder: VH?, waterMark: ImageFile?, position: Int) {
        if (waterMark != null) {
            setWaterMarkInfo(waterMark, holder)
        }
        val layout = holder!!.itemView as WaterMarkListLayout
        layout.setChecked(waterMark!!.isChecked)
        // A position missing from checkedIndexs yields -1 + 1 = 0; otherwise it gets its 1-based
        // place, so [2, 5] gives position 5 the number 2.
        layout.setCheckedIndex(getCheckedIndexByPosition(position) + 1)
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.onItemViewClick(holder.itemView, position)
        }
    }

    private fun setWaterMarkInfo(imageFile: ImageFile, holder: VH?) {
        GlideImageUtils.showImageFilePath(context, imageFile.path, holder?.itemView?.findViewById<RalrorixImageView>(R.id.iv_watermark))
    }

    //图库ItemClick监听
    fun setOnItemClickLinstener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    fun updateCheckedIndex(position: Int) {
        // The Int is taken as an element, so the position's value is dropped and every later
        // selection's number falls by one.
        if (checkedIndexs.contains(position)) {
            checkedIndexs.remove(position)
        } else {
            checkedIndexs.add(position)
        }
    }

    private fun getCheckedIndexByPosition(position: Int): Int {
        for (i in checkedIndexs.indices) {
            if (checkedIndexs[i] == position) {
                return i
            }
        }
        return -1
    }

    fun isPositionChecked(position: Int): Boolean {
        return checkedIndexs.contains(position)
    }

    fun getCheckedCount(): Int {
        return checkedIndexs.size
    }

    fun getList(): List<ImageFile> {
        return data
    }

}
