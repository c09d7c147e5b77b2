/*
 * Shows danmaku (live comment) rows in a BaseAdapter-backed list using three layouts: plain
 * comments, red-packet notices and shopping-cart notices. getItemViewType maps each item's
 * official code to a layout type. getView then inflates that layout, or reuses a recycled view,
 * and keeps a holder for it in the view's tag before filling the holder's single TextView.
 * setDanMuList swaps in a new list reference and calls no notify method itself.
 */
package tv.ralrorix.assistant.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ralrorix.stream.utils.GsonUtils

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.lib.entities.model.RedPacketInfo
import tv.ralrorix.lib.entities.model.danmu.DanmuInfo

/**
 * 弹幕界面适配器
 **/
class DanMuListAdapter : BaseAdapter() {

    /**
     * These are the only values getItemViewType returns, and they must stay within 0 until
     * getViewTypeCount so recycled views are matched to the right layout.
     */
    companion object {
        private const val TYPE_COMMENT = 0//弹幕评论类型
        private const val TYPE_RED_PACKAGE = 1//红包类型返回标识
        private const val TYPE_SHOPPING_CAR = 2//购物车加购类型返回标识
    }

    /**
     * Holds the very list passed to setDanMuList, not a copy, so later changes to that list show
     * on the next layout pass.
     */
    private var mDanMuList: ArrayList<DanmuInfo> = arrayListOf()
    /**
     * The inflater is built from the application instance, not from the parent view's context.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(App.instance())

    /**
     * 设置弹幕数据
     **/
    fun setDanMuList(danMuList: ArrayList<DanmuInfo>) {
        mDanMuList = danMuList
    }

    /**
     * 判断是否有数据
     **/
    private fun ifHasData() = (mDanMuList.size > 0)

    override fun getCount() = if (ifHasData()) mDanMuList.size else 0

    /**
     * On an empty list, requireNotNull throws IllegalArgumentException for any position. On a
     * non-empty list, an out-of-range position throws from the ArrayList lookup.
     */
    override fun getItem(position: Int): DanmuInfo {
        val item = if (ifHasData()) {
            mDanMuList[position]
        } else null
        return requireNotNull(item)
    }

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Must equal the number of TYPE_ constants, because the framework expects every view type to
     * lie in 0 to this count minus one.
     */
    override fun getViewTypeCount() = 3

    /**
     * Codes "0" and "1" give a comment row, "2" to "4" a red packet, and "5" a shopping row. Any
     * other code falls back to the comment layout; for example, "3" gives TYPE_RED_PACKAGE and "9"
     * gives TYPE_COMMENT.
     */
    override fun getItemViewType(position: Int): Int {
        val official = mDanMuList[position].official
        return when {
            "0" == official || "1" == official -> TYPE_COMMENT
            "2" == official || "3" == official || "4" == official -> TYPE_RED_PACKAGE
            "5" == official -> TYPE_SHOPPING_CAR
            else -> 0
        }
    }

    /**
     * Runs in two passes: the first gets or creates the holder for this row's type, the second
     * fills it from the item.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        var commentHolder: CommentHolder? = null
        var redPacketHolder: RedPacketHolder? = null
        var shoppingCarHolder: ShoppingCarHolder? = null

        val viewType = getItemViewType(position)

        when (viewType) {
            TYPE_COMMENT -> {
                // A non-null convertView was produced for the same view type, so the tag cast
                // below matches the holder class.
                if (view == null) {
                    view = inflater.inflate(R.layout.danmu_comment_item, parent, false)
                    commentHolder = CommentHolder(view)
                    view!!.tag = commentHolder
                } else {
                    commentHolder = view.tag as CommentHolder
                }
            }
            TYPE_RED_PACKAGE -> {
                if (view == null) {
                    view = inflater.inflate(R.layout.danmu_redpacket_item, parent, false)
                    redPacketHolder = RedPacketHolder(view)
                    view!!.tag = redPacketHolder
                } else {
                    redPacketHolder = view.tag as RedPacketHolder
                }
            }
            TYPE_SHOPPING_CAR -> {
                if (view == null) {
                    view = inflater.inflate(R.layout.danmu_shopping_item, parent, false)
                    shoppingCarHolder = ShoppingCarHolder(view)
                    view!!.tag = shoppingCarHolder
                } else {
                    shoppingCarHolder = view.tag as ShoppingCarHolder
                }
            }
        }
        val item = getItem(position)
        when (viewType) {
            TYPE_COMMENT -> {
                requireNotNull(commentHolder).content.let {
                    setTextColor(it, item)
                }
            }
            TYPE_RED_PACKAGE -> {
                // For red packets, the content string goes through GsonUtils into a RedPacketInfo,
                // and only its desc is shown.
                val redPacket = GsonUtils.toObject(item.content, RedPacketInfo::class.java)
                requireNotNull(redPacketHolder).content.text = redPacket.desc
            }
            TYPE_SHOPPING_CAR -> {
                // Shopping rows show the raw content string unchanged.
                requireNotNull(shoppingCarHolder).content.text = item.content
            }
        }
        // Non-null here, since every type branch inflates a view when none was recycled.
        return requireNotNull(view)
    }

    /**
     * 设置弹幕昵称的颜色
     **/
    private fun setTextColor(danMuText: TextView, danmuInfo: DanmuInfo) {
        // With username "Ann" and content "hi", the text is "Ann:    hi" and the colour covers
        // only characters 0 to 3, the name. The separator and content keep the TextView's own
        // colour.
        val spannableString = SpannableString(danmuInfo.username + ":    " + danmuInfo.content)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#7EDEFE"))
        spannableString.setSpan(colorSpan, 0, requireNotNull(danmuInfo.username).length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        danMuText.text = spannableString
    }

    /**
     * 评论类型的弹幕
     */
    inner class CommentHolder(view: View) {
        /**
         * Each holder caches its layout's single TextView, so findViewById runs once per inflated
         * view.
         */
        var content: TextView = view.findViewById(R.id.tv_nickname_and_comment)

    }

    /**
     * 红包类型
     */
    inner class RedPacketHolder(view: View) {
        var content: TextView = view.findViewById(R.id.tv_redpacket_tips)

    }

    /**
     * 购物车加购类型
     */
    inner class ShoppingCarHolder(view: View) {
        var content: TextView = view.findViewById(R.id.tv_shoppingcar_tips)

    }

}
