/*
 * Paged RecyclerView adapter base: subclasses supply request(page), which returns an Observable of
 * arrays, plus their own item view holders, and the adapter appends each returned array to its
 * list with one status row after the data. That row is a loading row while more pages may exist,
 * an error row after a failure, or an empty row once loading has ended with no data. Binding the
 * loading row starts the next request, so scrolling to the end drives paging. An optional
 * SwipeRefreshLayout restarts from page 1 through reset, and its spinner closes 500 ms after each
 * response.
 */
package tv.ralrorix.assistant.base

import android.content.Context
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils

import java.util.Collections

import kotlin.jvm.JvmOverloads

import rx.Observable
import rx.Subscriber
import rx.Subscription

import tv.ralrorix.assistant.R
import tv.ralrorix.lib.LibApplication

/**
 * Subclasses must implement request, onCreateItemViewHolder and onBindItemViewHolder; the adapter
 * owns list and changes it only from the response and item-editing methods below.
 */
abstract class BaseAdapter<T : Parcelable> : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Wraps the live list rather than a copy, so callers see later pages, but any write through it
     * throws UnsupportedOperationException.
     */
    val unmodifiableList: List<T> get() = Collections.unmodifiableList(list)

    /**
     * Set to true by onNext when a page comes back null or empty, and cleared by reset; footer
     * rows and the empty row are only counted while it is true.
     */
    var isEnd = false

    private var isError = false

    /**
     * True from the pull gesture until the delayed task in onRequestFinished runs; while it is
     * set, getItemCount adds no loading row, so the spinner is the only progress shown.
     */
    private var isRefreshing = false

    /**
     * Held so a new request or stopLoading can cancel the previous one before its response
     * arrives.
     */
    private var subscription: Subscription? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Page number handed to request; starts at 1 and grows by one after each non-empty page, and a
     * value of 1 or less makes the next response replace the list instead of appending.
     */
    private var nextPage = 1

    private var errorMsg = LibApplication.app!!.getString(R.string.base_load_error)

    private var emptyTips = LibApplication.app!!.getString(R.string.base_empty_guide)

    private var emptyTextColor: Int = 0

    val list = ArrayList<T>()

    fun setSwipeRefreshLayout(swipeRefreshLayout: SwipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // A pull clears the list at once and reloads page 1 through reset(true).
        this.swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isRefreshing = true
                reset(true)
            }
        })
    }

    /**
     * Example: 10 items, not ended, no error, not refreshing gives 10 + 1 = 11, the extra row
     * being the loading row; ended with an empty list gives 1 for the empty row; an error with 10
     * items gives 11.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (this.hasHeaderViewHolder()) {
            count += this.headerViewCount;
        }

        if (isEnd && this.hasFooterViewHolder()) {
            count += this.footerViewCount;
        }

        if (isEmpty()) {
            return count + 1;
        }
        if (isError || (!isEnd && !isRefreshing)) {
            count++;
        }
        return count + list.size;
    }

    /**
     * Positions past the data resolve in the same order as getItemCount counts them: empty first,
     * then error, then loading, so each extra row counted there gets a type here.
     */
    override fun getItemViewType(position: Int): Int {
        var position = position
        if (hasHeaderViewHolder() && isPositionInHeaderRange(position)) {
            return getViewTypeForHeader(position);
        } else if (isEnd && hasFooterViewHolder() && isPositionInFooterRange(position)) {
            return getViewTypeForFooter(position);
        }
        if (hasHeaderViewHolder()) {
            position -= headerViewCount;
        }
        if (position < list.size) {
            return getViewTypeForItem(position);
        } else if (isEmpty()) {
            return ViewType.EMPTY_ID;
        } else if (isError) {
            return ViewType.ERROR_ID;
        } else if (isEnd || isRefreshing) {
            // When ended or refreshing with no error, getItemCount adds no row past the data, so
            // reaching here means the position is out of range.
            throw RuntimeException("unknown item view action for position:" + position);
        } else {
            return ViewType.LOADING_ID;
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder: BaseViewHolder
        if (this.isHeaderViewType(viewType)) {
            viewHolder = this.createHeaderViewHolder(parent, this.getPositionForHeaderViewType(viewType))
            // Header and footer holders are kept out of the recycled pool, so each one stays tied
            // to the position it was created for.
            viewHolder.setIsRecyclable(false);
        } else if (isEnd && isFooterViewType(viewType)) {
            viewHolder = this.createFooterViewHolder(parent, this.getPositionForFooterViewType(viewType))
            viewHolder.setIsRecyclable(false);
        } else if (viewType == ViewType.LOADING_ID) {
            viewHolder = createLoadingViewHolder(parent);
        } else if (viewType == ViewType.ERROR_ID) {
            viewHolder = createErrorViewHolder(parent);
        } else if (viewType == ViewType.EMPTY_ID) {
            viewHolder = createEmptyViewHolder(parent);
        } else {
            viewHolder = this.onCreateItemViewHolder(parent.context, parent, viewType);
        }

        return viewHolder;
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (this.isPositionInHeaderRange(position)) {
            this.onBindHeaderViewHolder(holder, position);
            return;
        }

        if (isEnd && this.isPositionInFooterRange(position)) {
            val footerPosition = this.getOffsetForFootPosition(position);
            this.onBindFooterViewHolder(holder, footerPosition);
            return;
        }

        // The type is recomputed so that the status rows get their own bind logic; any other type
        // is treated as a data row.
        val viewType = getItemViewType(position);
        if (viewType == ViewType.LOADING_ID) {
            bindLoadingViewHolder(holder);
        } else if (viewType == ViewType.EMPTY_ID) {
            bindEmptyViewHolder(holder);
        } else if (viewType == ViewType.ERROR_ID) {
            bindErrorViewHolder(holder);
        } else {
            // Converts the adapter position to an index into list by removing the header rows.
            this.onBindItemViewHolder(holder, position - headerViewCount);
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Only after the last page has come back with no data at all; before that an empty list shows
     * the loading row instead.
     */
    protected fun isEmpty(): Boolean = isEnd && list.size == 0

    fun setError(errorMsg: String) {
        isError = true
        this.errorMsg = errorMsg
        // A failed first page clears the list, which makes the error row the only non-header row,
        // since isEmpty is false while isEnd is false. A later page's error row follows the rows
        // already loaded.
        if (nextPage <= 1) list.clear()
        notifyDataSetChanged()
    }

    fun retry() {
        isError = false
        // With isError cleared and paging not ended, the loading row returns, and binding it calls
        // loadNext again for the same nextPage.
        notifyDataSetChanged();
    }

    fun reset(clearPreDataWhenRefreshing: Boolean) {
        nextPage = 1
        isError = false
        isEnd = false
        //清空列表
        if (clearPreDataWhenRefreshing) {
            list.clear()
            notifyDataSetChanged();
        }

        // Passing false keeps the old rows visible until page 1 arrives, because onNext clears the
        // list when nextPage is 1.
        loadNext()
    }

    /**
     * Out-of-range indexes are ignored, including any index on an empty list.
     */
    fun removeItem(index: Int) {
        if (index < 0 || index > list.size - 1) {
            return;
        }
        val t = list[index];
        removeItem(t)
    }

    fun removeItem(t: T) {
        // Removes the first element equal to t, so with equal duplicates the earliest one goes,
        // even when another index was passed.
        val index = list.indexOfFirst { it == t }
        if (index > -1) {
            list.removeAt(index)
            notifyItemRemoved(index + headerViewCount)
        }
    }

    @JvmOverloads
    fun insertItem(item: T?, index: Int = list.size) {
        item?.let {
            list.add(index, item)
            // True only when the item was appended, for example inserting at 3 into a 3-item list
            // leaves size 4 and index 3, so the whole list refreshes; inserting at 0 animates a
            // single row at 0 plus headerViewCount.
            if (index == list.size - 1) {
                notifyDataSetChanged()
            } else {
                notifyItemInserted(index + headerViewCount)
            }
        }
    }

    private fun loadNext(): Boolean {
        return loadNext(nextPage)
    }

    protected fun loadNext(nextPage: Int): Boolean {
        // A null Observable means nothing is requested and the adapter state stays as it was.
        val observable = request(nextPage)
        return if (observable != null) {
            unsubscribe(subscription)
            // The previous request is cancelled first; the subscriber getter builds a new
            // Subscriber on each access, so each request gets its own.
            subscription = observable.subscribe(subscriber)
            false
        } else {
            false
        }
    }


    private inline fun unsubscribe(subscription: Subscription?) {
        subscription?.unsubscribe()
    }

    fun stopLoading() {
        // Cancels the pending request without changing isEnd, isError or nextPage.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    /**
     * 设置结果为空时的提示信息
     */
    fun setEmptyMsg(empty: String) {
        this.emptyTips = empty
    }

    fun setEmptyTipsColor(color: Int) {
        this.emptyTextColor = color
    }

    abstract fun request(nextPage: Int): Observable<Array<T>>?


    protected val subscriber: Subscriber<Array<T>>
        get() = object : Subscriber<Array<T>>() {
            // The exception message is shown when present, otherwise the stored default error
            // text.
            override fun onError(e: Throwable) {
                LogUtils.d("getSubscriber$e")
                setError(e.message?:errorMsg)
                onRequestFinished()
            }

            // Runs for each emitted array; the page-1 check happens before the data check, so a
            // refresh that returns nothing leaves an empty list with isEnd true and shows the
            // empty row.
            override fun onNext(ts: Array<T>?) {
                if (nextPage <= 1) {
                    this@BaseAdapter.list.clear()
                    this@BaseAdapter.notifyDataSetChanged()
                }

                if (ts == null || ts.isEmpty()) {
                    isEnd = true
                    notifyDataSetChanged()
                } else {
                    sortList(list, ts)
                    nextPage++
                    notifyItemInserted(itemCount);
                }
                onRequestFinished()
            }

            override fun onCompleted() {

            }
        }

    /**
     * Appends the page in arrival order; no reordering happens here.
     */
    private fun sortList(list: ArrayList<T>, newCommingArray: Array<T>) {
        list.addAll(listOf(*newCommingArray))
    }
    /**
     * Returns the view type of the item at `position` for the purposes
     * of view recycling.
     *
     *
     * This method always returns {@link ViewType#ITEM_ID}.

     * @param position position to query
     * *
     * @return integer value identifying the type of the view needed to represent the item at
     * * `position`.
     */
    fun getViewTypeForItem(position: Int): Int = ViewType.ITEM_ID

    /**
     * Clears the mask bits to recover the header index, for example HEADER_TYPE or 2, which is
     * 0x10000002, gives 2.
     */
    private fun getPositionForHeaderViewType(viewType: Int): Int {
        return viewType and ViewType.HEADER_FOOTER_TYPE_MASK.inv();
    }

    private fun isHeaderViewType(viewType: Int): Boolean {
        // A type counts as a header only if its masked bits equal HEADER_TYPE exactly; the status
        // and item type ids have none of the mask bits set, so they never match.
        return this.hasHeaderViewHolder() && (viewType and ViewType.HEADER_FOOTER_TYPE_MASK) == ViewType.HEADER_TYPE
    }

    private fun getViewTypeForHeader(position: Int): Int {
        // Packs the header position into the low bits under the header flag;
        // getPositionForHeaderViewType reverses it.
        return ViewType.HEADER_TYPE or position;
    }

    fun isPositionInHeaderRange(position: Int): Boolean {
        return this.headerViewCount > position;
    }

    private fun hasHeaderViewHolder(): Boolean {
        return this.headerViewCount > 0;
    }

    /**
     * 允许多个HEAD
     */
    val headerViewCount: Int = 0

    private fun createHeaderViewHolder(parent: ViewGroup, position: Int): BaseViewHolder {
        val holder = this.onCreateHeaderViewHolder(parent, position);
        return holder ?: throw RuntimeException("postion = " + position + ":HeaderViewHolder can't be null");
    }

    protected fun getOtherViewCount(): Int {
        // Counts the status rows (loading, error or empty) that getItemCount adds on top of
        // headers, footers and data.
        return itemCount - headerViewCount - footerViewCount - list.size;
    }

    private fun getOffsetForFootPosition(position: Int): Int {
        // Example with no headers, 5 items and 2 footers after the end, with no status row:
        // itemCount is 7 and the other count is 0, so position 5 maps to footer 0 and position 6
        // to footer 1.
        return position - headerViewCount - list.size - this.getOtherViewCount();
    }

    private fun isFooterViewType(viewType: Int): Boolean {
        return hasFooterViewHolder() && (viewType and ViewType.HEADER_FOOTER_TYPE_MASK) == ViewType.FOOTER_TYPE;
    }

    private fun getPositionForFooterViewType(viewType: Int): Int {
        return viewType and ViewType.HEADER_FOOTER_TYPE_MASK.inv();
    }

    private fun getViewTypeForFooter(position: Int): Int {
        val footerPosition = this.getOffsetForFootPosition(position);
        // A negative offset means the position lies before the footer block.
        if (footerPosition < 0) {
            throw RuntimeException("unknown footer view action for position:" + position);
        }

        return footerPosition or ViewType.FOOTER_TYPE
    }

    fun isPositionInFooterRange(position: Int): Boolean {
        val footerPosition = this.getOffsetForFootPosition(position);
        if (footerPosition < 0) {
            return false;
        }
        // Positions before the footers give a negative offset and are rejected above; this upper
        // bound rejects positions past the last footer.
        return this.footerViewCount > footerPosition;
    }

    /**
     * 允许多个HF
     */
    val footerViewCount: Int = 0

    private fun hasFooterViewHolder(): Boolean = this.footerViewCount > 0


    private fun createFooterViewHolder(parent: ViewGroup, position: Int): BaseViewHolder {
        val holder = this.onCreateFooterViewHolder(parent, position);
        return holder ?: throw RuntimeException("postion = " + position + ":FooterViewHolder can't be null");
    }

    protected fun onRequestFinished() {
        if (swipeRefreshLayout != null) {
            // The 500 ms delay runs on the layout's handler, so the spinner and the loading row
            // change back together after the response.
            swipeRefreshLayout?.postDelayed(object : Runnable {
                override fun run() {
                    // The flag stays set for 500 ms after a response, which keeps the loading row
                    // hidden while the spinner closes; the list is then told that the row is back.
                    if (isRefreshing) {
                        isRefreshing = false
                        notifyDataSetChanged()
                    }
                    swipeRefreshLayout!!.isRefreshing = false
                }
            }, 500)
        }
    }

    /**
     * Returning null here makes createHeaderViewHolder throw, so any header count above 0 requires
     * a holder for every header position.
     */
    protected fun onCreateHeaderViewHolder(parent: ViewGroup, position: Int): BaseViewHolder? {
        return null;
    }

    protected fun onBindHeaderViewHolder(holder: BaseViewHolder, position: Int) {

    }


    open fun createLoadingViewHolder(parent: ViewGroup): BaseViewHolder = LoadingViewHolder(parent.context, parent)

    open fun createEmptyViewHolder(parent: ViewGroup): BaseViewHolder = DefaultEmptyViewHolder(parent.context, parent)

    open fun createErrorViewHolder(parent: ViewGroup): BaseViewHolder = ErrorViewHolder.newInstance(parent.context)


    /**
     * Each bind of the loading row issues a request for nextPage, which is how reaching the end of
     * the list loads the next page.
     */
    open fun bindLoadingViewHolder(holder: BaseViewHolder) {
        loadNext()
    }

    /**
     * Custom empty holders of other classes are left as created; the stored tips and colour are
     * applied only to the default holder.
     */
    open fun bindEmptyViewHolder(holder: BaseViewHolder) {
        if (holder is DefaultEmptyViewHolder) {
            holder.setEmptyText(emptyTips)
            holder.setEmptyTextColor(emptyTextColor)
        }
    }

    open fun bindErrorViewHolder(holder: BaseViewHolder) {
        if (holder is ErrorViewHolder) {
            // The callback only clears the error flag; the reload itself comes from the loading
            // row that then gets bound.
            holder.setRetry(errorMsg, object : LoadingErrorView.LoadRetry {
                override fun loadRetry(v: View) {
                    retry()
                }
            })
        }
    }


    protected fun onCreateFooterViewHolder(parent: ViewGroup, position: Int): BaseViewHolder? {
        return null;
    }

    protected fun onBindFooterViewHolder(holder: BaseViewHolder, position: Int) {

    }

    protected abstract fun onCreateItemViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder
    protected abstract fun onBindItemViewHolder(holder: BaseViewHolder, position: Int)

    /**
     * The header and footer flags sit in bits 24 to 28, above every status and item id, so packing
     * a position into the low bits cannot collide with them.
     */
    object ViewType {
        /**
         * Indicates that the item at this position is a general data item
         */
        val ITEM_ID = 0x0010;

        /**
         * ItemViewType mask used for view holder retrieval
         */
        val HEADER_FOOTER_TYPE_MASK = 0x1100 shl 16;
        /**
         * 头部 ViewType
         */
        val HEADER_TYPE = 0x1000 shl 16;

        /**
         * 尾部 ViewType
         */
        val FOOTER_TYPE = 0x0001 shl 24;

        /**
         * Loading ViewID 默认数据载入提示
         */
        val LOADING_ID = 0;

        /**
         * ERROR ViewID 默认错误
         */
        val ERROR_ID = 0x1 shl 20;

        // LOADING_ID is 0 and ERROR_ID is 0x100000, so all three status ids and ITEM_ID differ
        // from each other.
        val EMPTY_ID = 0x1000;
    }

    class LoadingViewHolder : BaseViewHolder {
        constructor(itemView: View) : super(itemView)
        /**
         * The row is inflated against parent without attaching it, so the RecyclerView does the
         * attaching.
         */
        constructor(context: Context,parent: ViewGroup) :this(LayoutInflater.from(context).inflate(R.layout.adapter_loading_item,parent,false))
    }

    /**
     * 加载错误view
     */
    class LoadingErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), View.OnClickListener {

        internal var errorText: TextView? = null
        internal var callback: LoadRetry? = null

        interface LoadRetry {
            fun loadRetry(v: View)
        }

        /**
         * Inflates the error layout into this view itself, then fills width and wraps height with
         * a 200-pixel minimum height; a tap anywhere on the view invokes the callback.
         */
        init {
            LayoutInflater.from(context).inflate(R.layout.adapter_error_item, this, true)
            val lay = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams = lay
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            minimumHeight = 200
            // The layout must contain a TextView with android.R.id.title, otherwise this cast
            // fails.
            errorText = findViewById<View>(android.R.id.title) as TextView
            errorText!!.text = App.instance().getString(R.string.base_load_error)
            setOnClickListener(this)
        }

        fun setErrorMessage(errorMsg: String) {
            if (errorText != null) {
                errorText!!.text = errorMsg
            }
        }

        fun setCallBack(callback: LoadRetry) {
            this.callback = callback
        }

        override fun onClick(v: View) {
            callback?.loadRetry(v)
        }
    }

    /**
     * 加载错误 ViewHolder
     */
    class ErrorViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The item view must be a LoadingErrorView, which newInstance guarantees.
         */
        var loadingErrorView: LoadingErrorView = itemView as LoadingErrorView

        fun setRetry(callback: LoadingErrorView.LoadRetry) {
            loadingErrorView.setCallBack(callback)
        }

        fun setRetry(errorMsg: String, callback: LoadingErrorView.LoadRetry) {
            loadingErrorView.setErrorMessage(errorMsg)
            loadingErrorView.setCallBack(callback)
        }

        companion object {

            fun newInstance(context: Context): ErrorViewHolder {
                return ErrorViewHolder(LoadingErrorView(context))
            }
        }
    }

    /**
     * 默认空视图
     */
    class DefaultEmptyViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * All three views must exist in the inflated layout, because they are looked up as soon as
         * the holder is built.
         */
        private val emptyTextView: TextView = itemView.findViewById<View>(android.R.id.empty) as TextView

        private val emptyTryTv: TextView = itemView.findViewById<View>(R.id.empty_item_try_btn) as TextView

        private val emptyIv: ImageView = itemView.findViewById<View>(R.id.error_bad_iv) as ImageView
        constructor(context: Context,parent: ViewGroup): this(LayoutInflater.from(context).inflate(R.layout.adapter_empty_item,parent,false))

        fun setEmptyText(emptyText: String) {
            // A null or empty text keeps whatever text the layout already had.
            if(!TextUtils.isEmpty(emptyText)){
                emptyTextView.text = emptyText
            }
        }

        fun setEmptyTextColor(color:Int){
            emptyTextView.setTextColor(color)
        }
        fun setEmptyTryBtn(tryText: String, clickListener: View.OnClickListener) {
            // The retry button is only made visible when text and a listener are supplied here.
            emptyTryTv.visibility = View.VISIBLE;
            emptyTryTv.text = tryText
            emptyTryTv.setOnClickListener(clickListener)
        }

        /**
         * Takes a View visibility constant such as View.GONE for the image.
         */
        fun setEmptyImage(visiable: Int) {
            emptyIv.visibility = visiable
        }
    }
}
