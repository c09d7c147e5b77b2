/*
 * Binds LocalGalleryInfo entries to cells through BaseCurrencyAdapter, and each entry's type picks
 * the cell kind. Type 1 is an add button, type 0 an option button whose icon changes in delete
 * mode, and any other type shows a local photo. The showDeleteIcon and isSelect flags decide at
 * each bind whether the delete and select overlays are visible. Taps on a cell's delete icon go to
 * the registered OnItemDeleteClickListener with the bound position.
 */
package tv.ralrorix.assistant.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseCurrencyAdapter
import tv.ralrorix.assistant.base.BaseCurrencyViewHolder
import tv.ralrorix.lib.entities.model.LocalGalleryInfo

class GalleryPicListAdapter(context: Context?) : BaseCurrencyAdapter<LocalGalleryInfo>(context, R.layout.bg_grallery_photo_item) {

    private var mContext: Context? = null
    /**
     * Holds only the most recently bound holder, overwritten on every bindData call.
     */
    var mHolder: BaseCurrencyViewHolder? = null

    init {
        mContext = context
    }

    override fun bindData(holder: BaseCurrencyViewHolder, localGalleryInfo: LocalGalleryInfo?, position: Int) {
        mHolder = holder
        // A null entry throws here.
        when (localGalleryInfo!!.type) {
            1 -> {
                // Each drawable lookup throws NullPointerException if the adapter was built with a
                // null context.
                holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(
                        mContext ?: throw NullPointerException(),
                        R.mipmap.ic_gallery_add))
                holder.setViewVisibility(R.id.iv_gallery_delete, false)
                holder.setViewVisibility(R.id.select, false)
            }
            0 -> {
                holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(mContext
                        ?: throw NullPointerException(),
                        R.mipmap.ic_gallery_delete))
                holder.setViewVisibility(R.id.iv_gallery_delete, false)
                // In delete mode, the option cell swaps to the drawable delete icon and shows the
                // select overlay. Otherwise it keeps the mipmap icon set just above, with no
                // overlay.
                if (localGalleryInfo.showDeleteIcon) {
                    holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(
                            mContext ?: throw NullPointerException(),
                            R.drawable.ic_gallery_delete))
                    holder.setViewVisibility(R.id.select, true)

                } else {
                    holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(
                            mContext ?: throw NullPointerException(),
                            R.mipmap.ic_gallery_delete))
                    holder.setViewVisibility(R.id.select, false)

                }
            }
            else -> {
                // For photo cells, the delete overlay follows showDeleteIcon and the select
                // overlay follows isSelect, independently of each other.
                if (localGalleryInfo.showDeleteIcon) {
                    holder.setViewVisibility(R.id.iv_gallery_delete, true)
                } else {
                    holder.setViewVisibility(R.id.iv_gallery_delete, false)
                }
                if (localGalleryInfo.isSelect) {
                    holder.setViewVisibility(R.id.select, true)
                } else {
                    holder.setViewVisibility(R.id.select, false)
                }
                holder.setLocalPhoto(R.id.iv_gallery, localGalleryInfo.path)
            }
        }
        (holder.getView(R.id.iv_gallery_delete) as ImageView).setOnClickListener {
            // The listener is attached for every cell type and uses the position captured at bind
            // time. It does nothing until a listener is registered.
            mOnItemDeleteClickListener?.onItemDeleteViewClick(holder.itemView, position)
        }
    }

    /**
     * Only one listener is kept; registering again replaces the previous one.
     */
    private var mOnItemDeleteClickListener: OnItemDeleteClickListener? = null
    fun setOnItemDeleteClickListener(onItemDeleteClickListener: OnItemDeleteClickListener) {
        mOnItemDeleteClickListener = onItemDeleteClickListener
    }

    interface OnItemDeleteClickListener {
        fun onItemDeleteViewClick(view: View, position: Int)
    }
}
