/*
 * Lists files with their name, size in megabytes and a selection mark, storing the selected state
 * on each FileBean itself. setSelectState selects or clears every row at once, and tapping a row's
 * icon flips just that row. Both paths end in checkNotAllSelect, so the NotSelectListener learns
 * whether no file is selected. list must be assigned before the RecyclerView asks for items.
 */
package tv.ralrorix.assistant.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import tv.ralrorix.assistant.R

/**
 * 文件列表adapter
 **/
class FileAdapter(context: Context) : RecyclerView.Adapter<FileAdapter.FileHolder>() {
    var list: List<FileBean>? = null
    var isAllSelect = false

    /**
     * Throws NullPointerException while list is still null.
     */
    override fun getItemCount(): Int = list?.size!!

    /**
     * If any bean is unselected, all become selected; otherwise all are cleared. For example,
     * [true, false] becomes [true, true], while [true, true] or an empty list ends all cleared.
     */
    fun setSelectState() {
        isAllSelect = false
        if (list != null) {
            for (bean in list!!) {
                if (!bean.isSelect) isAllSelect = true
            }
        }
        if (list != null) {
            for (bean in list!!) {
                bean.isSelect = isAllSelect
            }
        }
        checkNotAllSelect()
        notifyDataSetChanged()
    }

    /**
     * Reports false at the first selected bean, and true when none is selected, including a null
     * or empty list. Nothing is reported if no listener is set.
     */
    private fun checkNotAllSelect() {
        if (list != null) {
            for (bean in list!!) {
                if (bean.isSelect) {
                    if (notSelectListener != null) notSelectListener!!.isNotSelect(false)
                    return
                }
            }
        }
        if (notSelectListener != null) notSelectListener!!.isNotSelect(true)
    }

    var notSelectListener: NotSelectListener? = null
    fun setOnNotSelectListener(listener: NotSelectListener) {
        notSelectListener = listener
    }

    interface NotSelectListener {
        fun isNotSelect(allNotSelect: Boolean)
    }

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        val bean = if (list != null) list!![position] else null
        val itemView = holder.itemView
        val fileName: TextView? = itemView.findViewById(R.id.tv_file_name)
        fileName?.text = bean?.filename
        // Converts bytes to megabytes: 1572864 bytes gives 1.5, shown as "1.50MB". String.format
        // uses the default locale, so the decimal separator follows the device.
        val size = (bean?.filelength ?: 0L).toDouble() / 1024 / 1024
        val formatSize = String.format("%.2f", size.toString().toFloat())
        val fileSize: TextView? = itemView.findViewById(R.id.tv_file_size)
        fileSize?.text = "${formatSize}MB"
        // Throws if list is null when a row is bound.
        val isSelect = bean?.isSelect!!
        if (isSelect) {
            val selectIcon: ImageView? = itemView.findViewById(R.id.iv_select)
            selectIcon?.setBackgroundResource(R.mipmap.ic_selected)
        } else {
            val selectIcon: ImageView? = itemView.findViewById(R.id.iv_select)
            selectIcon?.setBackgroundResource(0)
        }
        val selectIcon: ImageView? = itemView.findViewById(R.id.iv_select)
        // The click uses the position captured at bind time, flips that bean's flag and redraws
        // only that row.
        selectIcon?.setOnClickListener {
            //取反
            list?.get(position)?.let {
                it.isSelect = !list?.get(position)?.isSelect!!
            }
            checkNotAllSelect()
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        return FileHolder(parent.context, parent)
    }

    class FileHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {}
        /**
         * Inflates file_item against parent without attaching it, as RecyclerView requires.
         */
        constructor(context: Context, parent: ViewGroup) : this(LayoutInflater.from(context).inflate(R.layout.file_item, parent, false)) {}
    }

    data class FileBean(
        var filename: String,
        var filelength: Long,
        var isSelect: Boolean
    )
}
