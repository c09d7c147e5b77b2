/*
 * Drives a paged RecyclerView list in which binding a trailing loading row is what asks for the
 * next page. request(page) supplies an Observable for one page, and loadNext subscribes a fresh
 * subscriber to it. That subscriber's onNext appends rows and advances nextPage; an empty or null
 * page sets isEnd, and onError turns the trailing row into an error row whose click calls retry.
 * The flags isEnd, isError and isRefreshing together decide how many extra rows getItemCount
 * reports and which view type each position gets, so each flag is changed before the matching
 * notify call. Header and footer rows are encoded into view types by bit flags, and an attached
 * SwipeRefreshLayout restarts loading from page one.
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

import java.util.ArrayList
import java.util.Arrays
import java.util.Collections

import rx.Observable
import rx.Subscriber
import rx.Subscription

import tv.ralrorix.assistant.R
import tv.ralrorix.lib.LibApplication

abstract class BaseBottomAdapter<T : Parcelable> : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Rows loaded so far, in arrival order. The list is public, so callers can change it directly,
     * but only the adapter's own methods send change notifications.
     */
    @JvmField val list: ArrayList<T> = ArrayList<T>()
    /**
     * Set once a page arrives empty or null. It hides the loading row and lets footers show, and
     * with no rows it makes the single empty row appear. Only reset clears it.
     */
    var isEnd = false
    /**
     * Page number passed to request. It starts at 1 and goes up by one for each non-empty page, so
     * a value of 1 means no page has arrived since the last reset.
     */
    private var nextPage = 1
    private var isError = false
    /**
     * True from a pull-to-refresh until 500 ms after its response; while it is set, the count
     * leaves out the loading row.
     */
    private var isRefreshing = false
    /**
     * Text on the error row. It starts as a resource string from init and is replaced by each
     * failure's message when that message is not null.
     */
    private var errorMsg: String
    private var emptyTextColor = 0
    private var emptyTips: String
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    fun setSwipeRefreshLayout(swipeRefreshLayout: SwipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout
        if (this.swipeRefreshLayout != null) {
            // A pull sets isRefreshing before reset, so the loading row is left out of the count
            // and cannot start its own request alongside the one reset starts.
            this.swipeRefreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    isRefreshing = true
                    reset(true)
                }
            })
        }
    }

    /**
     * Example with no headers: 10 rows, not ended, no error and no refresh gives 11, the last
     * being the loading row. The same rows with isEnd set give 10, and isEnd with no rows gives 1,
     * the empty row.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (hasHeaderViewHolder()) {
            count += headerViewCount
        }
        if (isEnd && hasFooterViewHolder()) {
            count += footerViewCount
        }
        // An ended, empty list shows only headers, footers and the empty row, even while isError
        // is set.
        if (isEmpty) {
            return count + 1
        }
        // The error row and the loading row share this one slot. An error row shows even after the
        // end; the loading row shows only before the end and outside a refresh.
        if (isError || !isEnd && !isRefreshing) {
            count += 1
        }
        return count + list.size
    }

    override fun getItemViewType(position: Int): Int {
        var position = position
        // Header positions are tested on the raw position; every other position is shifted past
        // the headers before it is compared with the rows.
        if (hasHeaderViewHolder() && isPositionInHeaderRange(position)) {
            return getViewTypeForHeader(position)
        }
        if (isEnd && hasFooterViewHolder() && isPositionInFooterRange(position)) {
            return getViewTypeForFooter(position)
        }
        if (hasHeaderViewHolder()) {
            position -= headerViewCount
        }
        // Past the rows, the one extra slot is tried as empty, then error, then loading.
        if (position < list.size) {
            return getViewTypeForItem(position)
        } else if (isEmpty) {
            return ViewType.EMPTY_ID
        } else if (isError) {
            return ViewType.ERROR_ID
        } else if (isEnd || isRefreshing) {
            // Reached only if a position beyond the rows is asked for while no extra slot is
            // counted.
            throw RuntimeException("unknown item view action for position:$position")
        } else {
            return ViewType.LOADING_ID
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var baseViewHolder: BaseViewHolder
        // Header and footer holders are built for a single position and marked non-recyclable, so
        // they are not returned to the pool for reuse.
        if (isHeaderViewType(viewType)) {
            baseViewHolder = createHeaderViewHolder(parent, getPositionForHeaderViewType(viewType))
            baseViewHolder.setIsRecyclable(false)
        } else if (isEnd && isFooterViewType(viewType)) {
            baseViewHolder = createFooterViewHolder(parent, getPositionForFooterViewType(viewType))
            baseViewHolder.setIsRecyclable(false)
        } else if (viewType == ViewType.LOADING_ID) {
            baseViewHolder = createLoadingViewHolder(parent)
        } else if (viewType == ViewType.ERROR_ID) {
            baseViewHolder = createErrorViewHolder(parent)
        } else if (viewType == ViewType.EMPTY_ID) {
            baseViewHolder = createEmptyViewHolder(parent)
        } else {
            val context = parent.context
            baseViewHolder = onCreateItemViewHolder(context, parent, viewType)
        }
        return baseViewHolder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        var itemType: Int? = null
        // Headers are bound with the raw position, footers with their offset among the footers,
        // and rows with the position minus the header count, so subclasses receive list indexes.
        if (isPositionInHeaderRange(position)) {
            onBindHeaderViewHolder(holder, position)
        } else if (isEnd && isPositionInFooterRange(position)) {
            onBindFooterViewHolder(holder, getOffsetForFootPosition(position))
        } else {
            itemType = getItemViewType(position)
            if (itemType == ViewType.LOADING_ID) {
                bindLoadingViewHolder(holder)
            } else if (itemType == ViewType.EMPTY_ID) {
                bindEmptyViewHolder(holder)
            } else if (itemType == ViewType.ERROR_ID) {
                bindErrorViewHolder(holder)
            } else {
                onBindItemViewHolder(holder, position - headerViewCount)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Read-only view over list: it reflects later changes to list but cannot itself modify it.
     */
    fun getList(): List<T> {
        return Collections.unmodifiableList(list)
    }

    /**
     * True only once the end is reached with no rows. Before the first page arrives the list is
     * empty but this stays false, so the loading row shows instead.
     */
    protected val isEmpty: Boolean
        protected get() {
            return isEnd && list.size == 0
        }

    fun setError(errorMsg: String) {
        isError = true
        this.errorMsg = errorMsg
        // A failed first page drops the rows, so that only the error row remains after the
        // headers. A later page's error row follows the rows already loaded.
        if (nextPage <= 1) list.clear()
        notifyDataSetChanged()
    }

    /**
     * Clearing isError brings the loading row back if the end is not reached and no refresh is
     * running; binding that row requests nextPage again, which is the page that failed.
     */
    fun retry() {
        isError = false
        notifyDataSetChanged()
    }

    /**
     * Restarts from page 1 and requests it at once. With false, the old rows stay visible until
     * the first page's onNext, which clears them because nextPage is 1 again.
     */
    fun reset(clearPreDataWhenRefreshing: Boolean) {
        nextPage = 1
        isError = false
        isEnd = false
        if (clearPreDataWhenRefreshing) {
            list.clear()
            notifyDataSetChanged()
        }
        loadNext()
    }

    /**
     * Out-of-range indexes are ignored. Removal goes through the equality lookup below, so with
     * duplicate equal items the first equal one is removed, which may not be the one at this
     * index.
     */
    fun removeItem(index: Int) {
        if (index >= 0 && index <= list.size - 1) {
            val item = list[index]
            removeItem(item)
        }
    }

    /**
     * Finds the first element equal to item using ==, which calls equals; nothing happens if none
     * matches. The notification adds headerViewCount to turn the list index into an adapter
     * position.
     */
    fun removeItem(item: T) {
        var position = -1
        for (i in 0 until list.size) {
            if (list[i] == item) {
                position = i
                break
            }
        }
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position + headerViewCount)
        }
    }

    /**
     * Cancels only the running request; flags and rows stay as they are, so a loading row that is
     * bound again starts a new request.
     */
    fun stopLoading() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    /**
     * A null item is ignored, and index must lie in 0..list.size or ArrayList throws. Appending at
     * the new last index refreshes the whole list; any other insert notifies one position, offset
     * by the header count.
     */
    @JvmOverloads
    fun insertItem(item: T?, index: Int = list.size) {
        if (item != null) {
            list.add(index, item)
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

    /**
     * A null Observable means no request: nothing is subscribed and any running request is left
     * alone. Otherwise the previous subscription is cancelled first, so only the latest page's
     * callbacks reach the adapter. Both paths return false.
     */
    protected fun loadNext(nextPage: Int): Boolean {
        val observable: Observable<Array<T>>? = request(nextPage)
        if (observable != null) {
            unsubscribe(subscription)
            subscription = observable.subscribe(subscriber)
            return false
        }
        return false
    }

    /**
     * Returns the items for the given page, counted from 1, or null to skip loading.
     */
    abstract fun request(nextPage: Int): Observable<Array<T>>?
    private var subscription: Subscription? = null
    private fun unsubscribe(subscription: Subscription?) {
        subscription?.unsubscribe()
    }

    fun setEmptyMsg(emptyMsg: String) {
        emptyTips = emptyMsg
    }

    fun setEmptyTipsColor(color: Int) {
        emptyTextColor = color
    }

    /**
     * The getter builds a new Subscriber on every access, so each loadNext subscribes a fresh one.
     */
    protected val subscriber: Subscriber<Array<T>>
        protected get() = object : Subscriber<Array<T>>() {
            override fun onCompleted() {}
            override fun onError(e: Throwable) {
                LogUtils.d("getSubscriber$e")
                // Falls back to the current errorMsg when the throwable has no message.
                setError(if (e.message == null) errorMsg else e.message!!)
                onRequestFinished()
            }

            override fun onNext(ts: Array<T>?) {
                // The first page replaces any rows still present, for example after reset(false).
                if (nextPage <= 1) {
                    list.clear()
                    notifyDataSetChanged()
                }
                // An empty or null page marks the end: the loading row goes away, and footers
                // appear, or the empty row if there are no rows.
                if (ts == null || ts.size == 0) {
                    isEnd = true
                    notifyDataSetChanged()
                } else {
                    // The page's items are appended in arrival order, then nextPage moves on, so
                    // the next bind of the loading row asks for the following page.
                    sortList(list, ts)
                    nextPage++
                    notifyItemInserted(itemCount)
                }
                onRequestFinished()
            }
        }

    /**
     * Appends a copy of the page's items to the end of list in array order; nothing is reordered.
     */
    private fun sortList(list: ArrayList<T>, newCommingArray: Array<T>) {
        list.addAll(listOf(*Arrays.copyOf(newCommingArray, newCommingArray.size)))
    }

    protected abstract fun onCreateItemViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder
    protected abstract fun onBindItemViewHolder(holder: BaseViewHolder, position: Int)
    /**
     * Every row gets ITEM_ID. The function is not open, so onCreateItemViewHolder receives only
     * this type.
     */
    fun getViewTypeForItem(position: Int): Int {
        return ViewType.ITEM_ID
    }

    /**
     * Masks off both flag bits to recover the position: HEADER_TYPE or 3 is 0x10000003, which
     * gives back 3.
     */
    private fun getPositionForHeaderViewType(viewType: Int): Int {
        return viewType and ViewType.HEADER_FOOTER_TYPE_MASK.inv()
    }

    private fun isHeaderViewType(viewType: Int): Boolean {
        // Requires exactly the header bit among the two flag bits, so a footer type is not taken
        // for a header. Row, loading, empty and error types carry neither bit.
        return hasHeaderViewHolder() && viewType and ViewType.HEADER_FOOTER_TYPE_MASK == ViewType.HEADER_TYPE
    }

    private fun getViewTypeForHeader(position: Int): Int {
        return ViewType.HEADER_TYPE or position
    }

    fun isPositionInHeaderRange(position: Int): Boolean {
        return headerViewCount > position
    }

    private fun hasHeaderViewHolder(): Boolean {
        return headerViewCount > 0
    }

    private fun createHeaderViewHolder(parent: ViewGroup, position: Int): BaseViewHolder {
        val headerViewHolder = onCreateHeaderViewHolder(parent, position)
                ?: throw RuntimeException("postion = " + position + ":HeaderViewHolder can't be null")
        return headerViewHolder
    }

    val headerViewCount: Int
        get() = 0

    protected fun onCreateHeaderViewHolder(parent: ViewGroup, position: Int): BaseViewHolder? {
        return null
    }

    protected fun onBindHeaderViewHolder(holder: BaseViewHolder, position: Int) {}
    /**
     * Counts the extra rows: 1 for a loading, error or empty row, otherwise 0. Example with 1
     * header, 5 rows, isEnd, 2 footers and an error: itemCount is 9, and 9 minus 1, 2 and 5 leaves
     * 1.
     */
    protected val otherViewCount: Int
        get() = itemCount - headerViewCount - footerViewCount - list.size

    /**
     * Turns an adapter position into an index among the footers, which come after the headers, the
     * rows and the extra row. With the numbers above, position 7 gives 7 - 1 - 5 - 1 = 0, the
     * first footer.
     */
    private fun getOffsetForFootPosition(position: Int): Int {
        return position - headerViewCount - list.size - otherViewCount
    }

    private fun isFooterViewType(viewType: Int): Boolean {
        return hasFooterViewHolder() && viewType and ViewType.HEADER_FOOTER_TYPE_MASK == ViewType.FOOTER_TYPE
    }

    private fun getPositionForFooterViewType(viewType: Int): Int {
        return viewType and ViewType.HEADER_FOOTER_TYPE_MASK.inv()
    }

    private fun getViewTypeForFooter(position: Int): Int {
        val footPosition = getOffsetForFootPosition(position)
        // A negative offset means the position lies before the footers, so it cannot be given a
        // footer type.
        if (footPosition < 0) {
            throw RuntimeException("unknown footer view action for position:$position")
        }
        return footPosition or ViewType.FOOTER_TYPE
    }

    fun isPositionInFooterRange(position: Int): Boolean {
        val footPosition = getOffsetForFootPosition(position)
        // Only offsets from 0 up to footerViewCount count as footers; negative offsets are rows or
        // extra rows.
        return if (footPosition < 0) {
            false
        } else footerViewCount > footPosition
    }

    private fun hasFooterViewHolder(): Boolean {
        return footerViewCount > 0
    }

    private fun createFooterViewHolder(parent: ViewGroup, position: Int): BaseViewHolder {
        val footerViewHolder = onCreateFooterViewHolder(parent, position)
                ?: throw RuntimeException("postion = " + position + ":FooterViewHolder can't be null")
        return footerViewHolder
    }

    val footerViewCount: Int
        get() = 0

    protected fun onCreateFooterViewHolder(parent: ViewGroup, position: Int): BaseViewHolder? {
        return null
    }

    protected fun onBindFooterViewHolder(holder: BaseViewHolder, position: Int) {}
    /**
     * Runs after every response, whether success or failure, and does nothing when no
     * SwipeRefreshLayout was attached.
     */
    protected fun onRequestFinished() {
        if (swipeRefreshLayout != null) {
            // The flags are cleared 500 ms later, so the loading row and spinner stay hidden
            // briefly after a response; the list is then told that the row is back.
            swipeRefreshLayout!!.postDelayed(object : Runnable {
                override fun run() {
                    if (isRefreshing) {
                        isRefreshing = false
                        notifyDataSetChanged()
                    }
                    // The spinner is stopped after every response, not only after a pull.
                    swipeRefreshLayout!!.isRefreshing = false
                }
            }, 500)
        }
    }

    /**
     * These create and bind hooks are open, so a subclass can supply its own views for the extra
     * rows.
     */
    open fun createLoadingViewHolder(parent: ViewGroup): BaseViewHolder {
        val context = parent.context
        return LoadingViewHolder(context, parent)
    }

    open fun createEmptyViewHolder(parent: ViewGroup): BaseViewHolder {
        val context = parent.context
        return DefaultEmptyViewHolder(context, parent)
    }

    open fun createErrorViewHolder(parent: ViewGroup): BaseViewHolder {
        val context = parent.context
        // The error holder's view is built without the parent; it gets its full-width layout
        // params from LoadingErrorView's constructor.
        return ErrorViewHolder.newInstance(context)
    }

    /**
     * Each bind of the loading row requests nextPage. loadNext cancels any request still running,
     * so binding the row again restarts the same page rather than adding a second request.
     */
    open fun bindLoadingViewHolder(holder: BaseViewHolder) {
        loadNext()
    }

    /**
     * Only the default empty holder is filled. Tips and color are applied on every bind, and an
     * empty tips string keeps the layout's own text.
     */
    open fun bindEmptyViewHolder(holder: BaseViewHolder) {
        if (holder is DefaultEmptyViewHolder) {
            holder.setEmptyText(emptyTips)
            holder.setEmptyTextColor(emptyTextColor)
        }
    }

    /**
     * The retry callback is attached on each bind, so a recycled error holder always calls this
     * adapter's retry.
     */
    open fun bindErrorViewHolder(holder: BaseViewHolder) {
        if (holder is ErrorViewHolder) {
            holder.setRetry(errorMsg, object : LoadingErrorView.LoadRetry {
                override fun loadRetry(v: View) {
                    retry()
                }
            })
        }
    }

    /**
     * Uses the adapter position as the id, so an id follows the position, not the item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Header and footer view types keep their position in the bits outside the mask.
    object ViewType {
        val LOADING_ID = 0
        val EMPTY_ID = 1 shl 12
        val ERROR_ID = 1 shl 20
        val ITEM_ID = 1 shl 4
        val HEADER_TYPE = 1 shl 28
        val FOOTER_TYPE = 1 shl 24
        /**
         * The flag bits are 24 and 28, so a header or footer position must stay below 1 shl 24 to
         * keep clear of them.
         */
        val HEADER_FOOTER_TYPE_MASK = HEADER_TYPE or FOOTER_TYPE
    }

    /**
     * Holder for the trailing loading row, inflated from adapter_bottom_loading_item without being
     * attached to the parent.
     */
    class LoadingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        constructor(context: Context, parent: ViewGroup) : this(LayoutInflater.from(context).inflate(R.layout.adapter_bottom_loading_item, parent, false)) {}
    }

    /**
     * Error row view: the whole row is clickable and forwards each click to the LoadRetry
     * callback, if one is set.
     */
    class LoadingErrorView : LinearLayout, View.OnClickListener {
        internal var errorText: TextView? = null
        internal var callback: LoadRetry? = null

        interface LoadRetry {
            fun loadRetry(v: View)
        }

        constructor(context: Context) : this(context, null) {}
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            LayoutInflater.from(context).inflate(R.layout.adapter_error_item, this, true)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = HORIZONTAL
            gravity = Gravity.CENTER
            // setMinimumHeight takes pixels, so this is 200 px at every screen density.
            minimumHeight = 200
            // The inflated layout must hold a TextView with android.R.id.title. It shows the
            // default load-error text until setErrorMessage replaces it.
            errorText = findViewById(android.R.id.title)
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
            if (callback != null) {
                callback!!.loadRetry(v)
            }
        }
    }

    class ErrorViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var loadingErrorView: LoadingErrorView

        init {
            // The view must be a LoadingErrorView; any other view makes this cast throw.
            this.loadingErrorView = itemView as LoadingErrorView
        }

        fun setRetry(callback: LoadingErrorView.LoadRetry) {
            loadingErrorView.setCallBack(callback)
        }

        /**
         * Sets the message and the callback together; bindErrorViewHolder uses this overload.
         */
        fun setRetry(errorMsg: String, callback: LoadingErrorView.LoadRetry) {
            loadingErrorView.setErrorMessage(errorMsg)
            loadingErrorView.setCallBack(callback)
        }

        companion object {
            fun newInstance(context: Context): ErrorViewHolder {
                val loadingErrorView = LoadingErrorView(context)
                return ErrorViewHolder(loadingErrorView)
            }
        }
    }

    class DefaultEmptyViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * All three views must exist in the item layout; otherwise findViewById returns null and
         * construction fails on these non-null fields.
         */
        private val emptyTextView: TextView = itemView.findViewById(android.R.id.empty)
        private val emptyTryTv: TextView = itemView.findViewById(R.id.empty_item_try_btn)
        private val emptyIv: ImageView = itemView.findViewById(R.id.error_bad_iv)

        fun setEmptyText(emptyText: String) {
            if (!TextUtils.isEmpty(emptyText)) {
                emptyTextView.text = emptyText
            }
        }

        fun setEmptyTextColor(color: Int) {
            emptyTextView.setTextColor(color)
        }

        /**
         * The try button becomes visible only once this is called.
         */
        fun setEmptyTryBtn(tryText: String, clickListener: View.OnClickListener) {
            emptyTryTv.visibility = View.VISIBLE
            emptyTryTv.text = tryText
            emptyTryTv.setOnClickListener(clickListener)
        }

        /**
         * Takes a View visibility constant such as View.GONE.
         */
        fun setEmptyImage(visiable: Int) {
            emptyIv.visibility = visiable
        }

        constructor(context: Context, parent: ViewGroup) : this(LayoutInflater.from(context).inflate(R.layout.adapter_empty_item, parent, false))
    }

    /**
     * Defaults come from LibApplication.app, which must already be set when the adapter is
     * constructed, or the !! throws.
     */
    init {
        errorMsg = LibApplication.app!!.getString(R.string.base_load_error)
        emptyTips = LibApplication.app!!.getString(R.string.base_empty_guide)
    }
}
