/*
 * Binds LocalGalleryInfo items into bg_grallery_video_item cells, choosing the image and overlays
 * from the item's type, showDeleteIcon and isSelect values. Type 1 and type 0 cells show a fixed
 * drawable in iv_option_image, while every other type loads a local video from the item's path
 * into iv_gallery. Each bind also wires the delete icon to the listener given to
 * setOnItemDeleteClickListener, reporting the position bound at that time.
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

/**
 * description: 图库布局对应的适配器
 */
class GalleryVideoListAdapter(context: Context?) : BaseCurrencyAdapter<LocalGalleryInfo>(context, R.layout.bg_grallery_video_item) {
    private var mContext: Context? = null

    private var mOnItemDeleteClickListener: OnItemDeleteClickListener? = null

    /**
     * Holds whichever holder was bound most recently, since bindData overwrites it on every call.
     */
    var mHolder: BaseCurrencyViewHolder? = null

    init {
        mContext = context
    }

    override fun bindData(holder: BaseCurrencyViewHolder, localGalleryInfo: LocalGalleryInfo?, position: Int) {
        this.mHolder = holder
        // The item must be non-null because the !! throws otherwise, and mContext must be set
        // because each drawable lookup below dereferences it.
        when (localGalleryInfo!!.type) {
            1 -> {
                holder.setViewVisibility(R.id.iv_video_logo, false)
                holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(mContext!!, R.mipmap.ic_gallery_add))
                holder.setViewVisibility(R.id.iv_gallery_delete, false)
                holder.setViewVisibility(R.id.iv_select_maske, false)
            }
            0 -> {
                holder.setViewVisibility(R.id.iv_video_logo, false)
                holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(mContext!!, R.mipmap.ic_gallery_delete))
                holder.setViewVisibility(R.id.iv_gallery_delete, false)
                // With showDeleteIcon on, the R.drawable image replaces the mipmap image set just
                // above and the selection mask is shown; otherwise the mipmap image stays and the
                // mask is hidden.
                if (localGalleryInfo.showDeleteIcon) {
                    holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(mContext!!, R.drawable.ic_gallery_delete))
                    holder.setViewVisibility(R.id.iv_select_maske, true)
                } else {
                    holder.setImageDrawable(R.id.iv_option_image, ContextCompat.getDrawable(mContext!!, R.mipmap.ic_gallery_delete))
                    holder.setViewVisibility(R.id.iv_select_maske, false)
                }
            }
            else -> {
                holder.setViewVisibility(R.id.iv_video_logo, true)
                if (localGalleryInfo.showDeleteIcon) {
                    holder.setViewVisibility(R.id.iv_gallery_delete, true)
                } else {
                    holder.setViewVisibility(R.id.iv_gallery_delete, false)
                }
                if (localGalleryInfo.isSelect) {
                    holder.setViewVisibility(R.id.iv_select_maske, true)
                } else {
                    holder.setViewVisibility(R.id.iv_select_maske, false)
                }

                // Only this branch reads path, so items of type 1 and 0 are drawn without it.
                holder.setLocalVideo(R.id.iv_gallery, localGalleryInfo.path)
            }
        }

        val mIvDelete:ImageView = holder.getView(R.id.iv_gallery_delete) as ImageView
        // Each bind sets a new listener, replacing the one left by the view's previous item, and
        // captures this call's position; if no OnItemDeleteClickListener is registered, the click
        // does nothing.
        mIvDelete.setOnClickListener(View.OnClickListener {
            val listener = this@GalleryVideoListAdapter.mOnItemDeleteClickListener
            if (listener != null) {
                listener.onItemDeleteViewClick(holder.itemView, position)
            }
        })

    }

    fun setOnItemDeleteClickListener(onItemDeleteClickListener: OnItemDeleteClickListener) {
        mOnItemDeleteClickListener = onItemDeleteClickListener
    }

    interface OnItemDeleteClickListener {

        fun onItemDeleteViewClick(view: View, position: Int)
    }
}
