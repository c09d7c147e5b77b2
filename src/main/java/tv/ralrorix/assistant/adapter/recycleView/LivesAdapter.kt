/*
 * Backs a paged RecyclerView of Live items loaded through Api, where the base adapter supplies the
 * page number and holds the loaded list that rows are bound from. Each row shows a title, a start
 * time, a cover and a status label. A row tap opens a landscape or portrait player, while delete
 * and share taps are posted as LivesEvent on EventBus for a subscriber to handle. Empty and error
 * states share one view holder that differs only in its text and image.
 */
package tv.ralrorix.assistant.adapter.recycleView

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.stream.L

import java.text.SimpleDateFormat
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import rx.Observable

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.activity.LandscapeLiveActivity
import tv.ralrorix.assistant.activity.PortraitLiveActivity
import tv.ralrorix.assistant.base.BaseAdapter
import tv.ralrorix.assistant.base.BaseViewHolder
import tv.ralrorix.assistant.model.LivesEvent
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.glide.GlideImageUtils
import tv.ralrorix.lib.http.Api

class LivesAdapter : BaseAdapter<Live>() {

    override fun request(nextPage: Int): Observable<Array<Live>>? {
        // Unwraps the response to its activities array, which is the page of rows the base adapter
        // appends.
        return Api.instance().lives(nextPage).map { it.activities }
    }

    override fun onCreateItemViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_lives_item_data_swipe, parent, false)
        return LivesViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast assumes the base adapter routes only item view types to this method.
        val livesViewHolder = holder as LivesViewHolder
        val live = list[position]
        livesViewHolder.livesViewLogic(live)

    }

    override fun createEmptyViewHolder(parent: ViewGroup): BaseViewHolder {
        // Empty and error use the same holder class; the bind methods below set the content that
        // tells them apart.
        return EmptyAndErrorViewHolder(parent.context, parent)
    }

    override fun createErrorViewHolder(parent: ViewGroup): BaseViewHolder {
        return EmptyAndErrorViewHolder(parent.context, parent)
    }

    override fun bindEmptyViewHolder(holder: BaseViewHolder) {
        val emptyViewHolder = holder as EmptyAndErrorViewHolder
        emptyViewHolder.setEmptyAndErrorText(false)
    }

    override fun bindErrorViewHolder(holder: BaseViewHolder) {
        val errorViewHolder = holder as EmptyAndErrorViewHolder
        errorViewHolder.setEmptyAndErrorText(true)
    }

    class LivesViewHolder(itemView: View) : BaseViewHolder(itemView){
        fun livesViewLogic(live: Live) {
            // Holders are recycled, so a row reused while a deletion was pending would otherwise
            // keep showing the spinner instead of the button.
            itemView.findViewById<ProgressBar>(R.id.delete_progress).visibility = View.GONE
            itemView.findViewById<Button>(R.id.bt_item_lives_delete).visibility = View.VISIBLE
            // Listeners are replaced on every bind so they capture the Live now shown in this row.
            itemView.findViewById<ConstraintLayout>(R.id.cl_live_item).setOnClickListener {
                // Returns early whenever UiUtil.isFastDoubleClick() reports true, so one burst of
                // taps opens at most one screen.
                if(UiUtil.isFastDoubleClick()){
                    return@setOnClickListener
                }
                // Stopped streams only show a toast and open no player.
                if(live.streamStatus == Live.STATUS_STOPPED){
                    ToastUtils.showShort(R.string.lives_item_stopped)
                    return@setOnClickListener
                }
                // Only the exact string "1" selects landscape; any other value, null included,
                // falls to portrait.
                if (live.screenType == "1") {//横屏
                    LandscapeLiveActivity.start(itemView.context, live)
                } else {
                    PortraitLiveActivity.start(itemView.context, live)
                }

            }
            itemView.findViewById<Button>(R.id.bt_item_lives_delete).setOnClickListener {
                if(UiUtil.isFastDoubleClick()){
                    return@setOnClickListener
                }
                // Swaps the button for the spinner until the subscriber runs the runnable below.
                itemView.findViewById<ProgressBar>(R.id.delete_progress).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.bt_item_lives_delete).visibility = View.GONE
                // restores the delete button once the deletion has been handled
                val r = Runnable { itemView.findViewById<ProgressBar>(R.id.delete_progress).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.bt_item_lives_delete).visibility = View.VISIBLE
                }
                // live.id must be non-null here or this throws. The subscriber gets the runnable
                // so it can restore the button when it is done.
                EventBus.getDefault().post(LivesEvent(LivesEvent.TYPE_DELETE, live.id!!,r))
            }
            // Share posts the whole Live, unlike delete, which posts only its id.
            itemView.findViewById<ImageView>(R.id.iv_share).setOnClickListener {//************** 分享直播  ********************
                if(UiUtil.isFastDoubleClick()){
                    return@setOnClickListener
                }
                EventBus.getDefault().post(LivesEvent(LivesEvent.TYPE_SHARE, live))
            }
            itemView.findViewById<TextView>(R.id.tv_live_title).text = live.title
            // startTime is in seconds and the formatter wants milliseconds, so 60 becomes 60000;
            // the pattern follows the device's default locale.
            itemView.findViewById<TextView>(R.id.tv_live_time).text = TimeUtils.millis2String(live.startTime * 1000, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
            L.d("testLive", "title :  " + live.title+"    status :  "+live.status)
            // When coverUrl is null the default image is loaded as both the source and the
            // placeholder.
            live.coverUrl?.let { GlideImageUtils.showImage(itemView.context, it, itemView.findViewById(R.id.iv_cover), R.mipmap.default_img) }
                    ?:GlideImageUtils.showImage(itemView.context, R.mipmap.default_img, itemView.findViewById(R.id.iv_cover),R.mipmap.default_img)
            // Both branches set the drawable and visibility so a recycled row never keeps the
            // previous item's label.
            if (live.streamStatus == Live.STATUS_STOPPED) {
                itemView.findViewById<ImageView>(R.id.iv_label).setImageDrawable(itemView.context.resources.getDrawable(R.mipmap.end_tag))
                itemView.findViewById<ImageView>(R.id.iv_label).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.iv_label).setImageDrawable(itemView.context.resources.getDrawable(R.mipmap.continue_tag))
                itemView.findViewById<ImageView>(R.id.iv_label).visibility = View.VISIBLE
            }


        }
    }

    class EmptyAndErrorViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Inflates the shared empty/error layout without attaching it, matching how item rows are
         * created.
         */
        constructor(context: Context, parent: ViewGroup) : this(LayoutInflater.from(context).inflate(R.layout.rv_lives_empty_or_error, parent, false))

        /**
         * true shows the request-error text with the wifi image; false shows the empty-list text
         * with the list image.
         */
        fun setEmptyAndErrorText(error: Boolean) {
            if (error) {
                itemView.findViewById<TextView>(R.id.tv_error_or_empty).text = itemView.context.resources.getString(R.string.error_request_lives)
                itemView.findViewById<ImageView>(R.id.iv_error_or_empty).setImageDrawable(itemView.context.resources.getDrawable(R.mipmap.default_wifi))
            } else {
                itemView.findViewById<TextView>(R.id.tv_error_or_empty).text = itemView.context.resources.getString(R.string.empty_request_lives)
                itemView.findViewById<ImageView>(R.id.iv_error_or_empty).setImageDrawable(itemView.context.resources.getDrawable(R.mipmap.default_list))
            }
        }
    }
}
