/*
 * Shows ImageFile thumbnails in portrait_item_watermark cells, each a GalleryLayout that draws a
 * checked state and a selection number. checkedIndexs records checked positions in the order they
 * were toggled on, so each number shown is the position's place in that list plus one. Callers
 * toggle entries with updateCheckedIndex and read the selection through isPositionChecked and
 * getCheckedCount, while item clicks go to the registered OnItemClickListener.
 */
package tv.ralrorix.assistant.adapter

import android.content.Context
import android.view.View

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.AbsRecycleAdapter
import tv.ralrorix.assistant.widget.GalleryLayout
import tv.ralrorix.assistant.widget.RalrorixImageView
import tv.ralrorix.lib.glide.GlideImageUtils
import tv.ralrorix.lib.widget.filefilter.entity.ImageFile

class PortraitLocalPhotoAlbumAdapter(context: Context) : AbsRecycleAdapter<ImageFile>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    var context: Context
    private val checkedIndexs = ArrayList<Int>()

    init {
        this.context = context
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.portrait_item_watermark
    }

    override fun convert(holder: VH?, waterMark: ImageFile?, position: Int) {
        if (waterMark != null) {
            setWaterMarkInfo(waterMark, holder)
        }
        val layout = holder!!.itemView as GalleryLayout
        layout.setChecked(waterMark!!.isChecked)
        // Unchecked positions get -1 + 1 = 0; with checkedIndexs [4, 1], position 1 sits at index
        // 1 and shows 2.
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

    //图库Item Click监听
    interface OnItemClickListener {
        fun onItemViewClick(view: View, position: Int)
    }


    fun updateCheckedIndex(position: Int) {
        if (checkedIndexs.contains(position)) {
            // This removes by value, not by index, so later entries move up: toggling 1 off in [4,
            // 1, 7] renumbers 7 from 3 to 2. Nothing is redrawn here.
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
