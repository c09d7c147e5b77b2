/*
 * A paged RecyclerView adapter: rows of T come from request(page) one page at a time, and a single
 * status row after them shows loading, error or empty. Binding the loading row calls loadNext. Its
 * subscriber then does one of three things: it appends the page and advances nextPage, it sets
 * isEnd on an empty page, or it turns the status row into an error view whose retry brings the
 * loading row back for the same page. getItemCount, getItemViewType and onBindViewHolder all read
 * the flags isEnd, isError and isRefreshing, so the row count and the type chosen for each
 * position must change together. A SwipeRefreshLayout, when set, restarts from page 1 through
 * reset and hides the loading row until onRequestFinished clears isRefreshing.
 */
package tv.ralrorix.assistant.adapter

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
import java.util.Collections

import rx.Observable
import rx.Subscriber
import rx.Subscription

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseViewHolder
import tv.ralrorix.lib.LibApplication

/**
 * Subclasses supply request for a page, plus onCreateItemViewHolder and onBindItemViewHolder for
 * data rows; the position handed to onBindItemViewHolder is a list index, not an adapter position.
 */
abstract class BaseDanMuAdapter<T : Parcelable> : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Loaded rows in page order; row i sits at adapter position i plus the header count. Cleared
     * when page 1 arrives or fails, and by reset(true).
     */
    protected val list = ArrayList<T>()
    /**
     * Set when a page comes back null or empty; it removes the loading row, lets footers count
     * and, with no rows, shows the empty row. Only reset clears it.
     */
    var isEnd = false
    /**
     * Set by setError and cleared by retry and reset; while set, the status row is the error view
     * instead of the loading row.
     */
    private var isError = false
    /**
     * True from a swipe until 500 ms after the request ends; while it is set and isEnd is false,
     * no loading row is counted, so binding cannot start another fetch.
     */
    private var isRefreshing = false
    /**
     * Page number passed to request; starts at 1 and grows by one for each non-empty page, so a
     * failed page is asked for again on retry.
     */
    private var nextPage = 1
    /**
     * The request in flight; loadNext unsubscribes it before subscribing a new one, so only the
     * newest request's results reach the subscriber.
     */
    private var subscription: Subscription? = null
    private var errorMsg: String = LibApplication.app!!.getString(R.string.base_load_error)
    private var emptyTips: String = LibApplication.app!!.getString(R.string.base_empty_guide)
    private var emptyTextColor: Int = 0
    private var swipeRefreshLayout: SwipeRefreshLayout? = null


    fun setSwipeRefreshLayout(swipeRefreshLayout1: SwipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout1
        if (this.swipeRefreshLayout != null) {
            // A pull clears the rows and fetches page 1; with isRefreshing set the list shows no
            // rows while the layout's own spinner runs.
            this.swipeRefreshLayout!!.setOnRefreshListener {
                isRefreshing = true
                reset(true)
            }
        }
    }

    /**
     * Example with no headers or footers: 20 rows, not ended, no error, not refreshing gives 21,
     * the last being the loading row; after the end page it is 20; ended with no rows it is 1, the
     * empty row; during a swipe refresh with the list cleared it is 0.
     */
    override fun getItemCount(): Int {

        var itemCount = 0

        if (this.hasHeaderViewHolder()) {
            itemCount += getHeaderViewCount()
        }


        // Footers count only once isEnd is set, after the last page.
        if (this.isEnd && this.hasFooterViewHolder()) {
            itemCount += getFooterViewCount()
        }


        if (isEmpty()) {
            itemCount++
        } else {

            itemCount += if (isError || !isEnd && !isRefreshing) {
                // 1 for error view or loading view
                1
            } else {
                0
            }
            itemCount += list.size
        }

        return itemCount
    }

    /**
     * Positions past the rows map to the one status row: empty comes before error, then loading.
     * The exception is for a position getItemCount never counted, since an ended or refreshing
     * list has no status row.
     */
    override fun getItemViewType(position: Int): Int {
        var itemViewType = 0

        if (hasHeaderViewHolder() && this.isPositionInHeaderRange(position)) {
            itemViewType = this.getViewTypeForHeader(position)
            return itemViewType
        } else if (this.isEnd && hasFooterViewHolder() && this.isPositionInFooterRange(position)) {
            itemViewType = this.getViewTypeForFooter(position)
            return itemViewType
        } else {
            //adjust position to data list index
            var curPosition = position

            if (hasHeaderViewHolder()) {
                curPosition -= getHeaderViewCount()
            }

            if (curPosition < list.size) {
                itemViewType = getViewTypeForItem(curPosition)
            } else if (isEmpty()) {
                itemViewType = ViewType.EMPTY_ID
            } else if (isError) {
                itemViewType = ViewType.ERROR_ID
            } else if (isEnd || isRefreshing) {
                throw RuntimeException("unknown item view action for position:" + curPosition)
            } else {
                itemViewType = ViewType.LOADING_ID
            }
        }
        return itemViewType
    }

    /**
     * Header and footer holders are made non-recyclable; loading, error and empty holders come
     * from open factories a subclass may replace.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        val holder: BaseViewHolder

        if (isHeaderViewType(viewType)) {
            holder = createHeaderViewHolder(parent, getPositionForHeaderViewType(viewType))
            holder.setIsRecyclable(false)

        } else if (isEnd && isFooterViewType(viewType)) {

            holder = createFooterViewHolder(parent, getPositionForFooterViewType(viewType))
            holder.setIsRecyclable(false)

        } else if (viewType == ViewType.LOADING_ID) {
            holder = createLoadingViewHolder(parent)
        } else if (viewType == ViewType.ERROR_ID) {
            holder = createErrorViewHolder(parent)
        } else if (viewType == ViewType.EMPTY_ID) {
            holder = createEmptyViewHolder(parent)
        } else {
            holder = onCreateItemViewHolder(parent.context, parent, viewType)
        }

        return holder
    }

    /**
     * Header and footer positions are handled first; other positions go by getItemViewType, and
     * data rows receive the position minus the header count.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        if (this.isPositionInHeaderRange(position)) {
            this.onBindHeaderViewHolder(holder, position)
            return
        } else if (this.isEnd && this.isPositionInFooterRange(position)) {
            this.onBindFooterViewHolder(holder, getOffsetForFootPosition(position))
            return
        }

        val viewType = this.getItemViewType(position)

        if (viewType == ViewType.LOADING_ID) {
            this.bindLoadingViewHolder(holder)

        } else if (viewType == ViewType.EMPTY_ID) {
            this.bindEmptyViewHolder(holder)
        } else if (viewType == ViewType.ERROR_ID) {
            this.bindErrorViewHolder(holder)
        } else {//item view
            this.onBindItemViewHolder(holder, position - getHeaderViewCount())
        }

    }


    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Read-only view backed by list, so it shows later loads and removals.
     */
    fun unmodifiableList(): List<T> {
        return Collections.unmodifiableList(list)
    }

    /**
     * Ids follow positions, not items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Empty only once the end is known; before the first page arrives, a list with no rows shows
     * the loading row instead.
     */
    protected fun isEmpty(): Boolean {
        return isEnd && list.size == 0
    }

    /**
     * Replaces the loading row with the error view showing msg; nextPage is left as it was.
     */
    fun setError(msg: String) {
        isError = true
        errorMsg = msg
        // Only a failed first page clears the rows; a later page's error row follows them.
        if (nextPage <= 1) list.clear()
        notifyDataSetChanged()
    }


    /**
     * With isError cleared the loading row returns, and binding it calls loadNext for the same
     * nextPage.
     */
    fun retry() {
        isError = false
        notifyDataSetChanged()
    }

    /**
     * Restarts from page 1. With false, the old rows stay visible until page 1 arrives and onNext
     * clears them; with true, they go at once. loadNext drops any request in flight.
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
     * Indices out of range are ignored. The removal then goes by equality, so with equal
     * duplicates the first equal element is removed, which may sit before index.
     */
    fun removeItem(index: Int) {
        if (index < 0 || index > list.size - 1) {
            return
        }
        removeItem(list[index])
    }

    fun removeItem(item: T) {
        var found = -1
        for (i in list.indices) {
            if (list[i] == item) {
                found = i
                break
            }
        }
        if (found > -1) {
            list.removeAt(found)
            // Adapter position is the list index plus the header count.
            notifyItemRemoved(found + getHeaderViewCount())
        }

    }

    protected fun onBindHeaderViewHolder(holder: BaseViewHolder, position: Int) {}

    protected fun onBindFooterViewHolder(holder: BaseViewHolder, position: Int) {}

    /**
     * Cancels the current request so its results never reach the subscriber; rows and flags stay
     * as they are.
     */
    fun stopLoading() {
        if (subscription != null) {
            if (!subscription!!.isUnsubscribed) {
                subscription!!.unsubscribe()
            }
        }
    }

    fun insertItem(item: T?) {
        insertItem(item, list.size)
    }

    /**
     * A null item is ignored; index must be within 0..list.size or ArrayList.add throws.
     */
    fun insertItem(item: T?, index: Int) {
        if (item != null) {
            list.add(index, item)
            // An append gets a full refresh. For example, inserting into an ended empty list turns
            // the empty row into the first item while the count stays 1, which a single insert
            // notice would misstate.
            if (index == list.size - 1) {
                // insert last item
                notifyDataSetChanged()
            } else {
                notifyItemInserted(index + getHeaderViewCount())
            }
        }
    }

    protected abstract fun onBindItemViewHolder(holder: BaseViewHolder, position: Int)

    /**
     * Returns the rows for a 1-based page number; a null result starts no request, and a null or
     * empty array ends paging.
     */
    abstract fun request(nextPage: Int): Observable<Array<T>>?

    fun getViewTypeForItem(position: Int): Int {
        return ViewType.ITEM_ID
    }


    protected fun onCreateHeaderViewHolder(parent: ViewGroup, position: Int): BaseViewHolder? {
        return null
    }

    protected abstract fun onCreateItemViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder

    protected fun onCreateFooterViewHolder(parent: ViewGroup, position: Int): BaseViewHolder? {
        return null
    }

    private fun loadNext(): Boolean {
        return loadNext(nextPage)
    }

    /**
     * Both paths return false. Repeated binds of the loading row each call this, but unsubscribing
     * first leaves only the newest request live.
     */
    protected fun loadNext(nextPage: Int): Boolean {
        val observable = request(nextPage)
        if (observable != null) {
            unsubscribe(subscription)
            subscription = observable.subscribe(getSubscriber())
            return false
        } else {
            return false
        }
    }

    private fun unsubscribe(subscription: Subscription?) {
        if (subscription != null) {
            subscription.unsubscribe()
        }
    }


    /**
     * Clearing both marker bits gives back the header index; for example 0x10000002 yields 2.
     */
    private fun getPositionForHeaderViewType(viewType: Int): Int {
        return viewType and ViewType.HEADER_FOOTER_TYPE_MASK.inv()
    }

    private fun isHeaderViewType(viewType: Int): Boolean {
        return this.hasHeaderViewHolder() && viewType and ViewType.HEADER_FOOTER_TYPE_MASK == ViewType.HEADER_TYPE
    }

    private fun getViewTypeForHeader(position: Int): Int {
        return position or ViewType.HEADER_TYPE
    }

    fun isPositionInHeaderRange(position: Int): Boolean {
        return getHeaderViewCount() > position
    }

    private fun hasHeaderViewHolder(): Boolean {
        return getHeaderViewCount() > 0
    }


    private fun createHeaderViewHolder(parent: ViewGroup, position: Int): BaseViewHolder {
        val holder = onCreateHeaderViewHolder(parent, position)

        if (holder == null) {
            throw RuntimeException("postion = " + position + ":HeaderViewHolder can't be null")
        }

        return holder
    }

    /**
     * With no headers or footers this is the count of status rows, 0 or 1.
     */
    protected fun getOtherViewCount(): Int {
        return getItemCount() - getHeaderViewCount() - getFooterViewCount() - list.size
    }

    /**
     * Offset from the first footer slot, which follows the headers, the rows and any status row;
     * with 5 rows and isEnd it is position minus 5, and with no rows and the empty row showing it
     * is position minus 1.
     */
    private fun getOffsetForFootPosition(position: Int): Int {
        return position - getHeaderViewCount() - list.size - getOtherViewCount()
    }

    private fun isFooterViewType(viewType: Int): Boolean {
        return this.hasFooterViewHolder() && viewType and ViewType.HEADER_FOOTER_TYPE_MASK == ViewType.FOOTER_TYPE
    }

    private fun getPositionForFooterViewType(viewType: Int): Int {
        return viewType and ViewType.HEADER_FOOTER_TYPE_MASK.inv()
    }

    private fun getViewTypeForFooter(position: Int): Int {
        val index = getOffsetForFootPosition(position)

        if (index < 0) {
            throw RuntimeException("unknown footer view action for position:$position")
        }

        return index or ViewType.FOOTER_TYPE
    }

    fun isPositionInFooterRange(position: Int): Boolean {

        val index = getOffsetForFootPosition(position)

        // A negative offset is a header, data or status position.
        if (index < 0) {
            return false
        }

        return getFooterViewCount() > index
    }

    private fun hasFooterViewHolder(): Boolean {
        return getFooterViewCount() > 0
    }

    private fun createFooterViewHolder(parent: ViewGroup, position: Int): BaseViewHolder {

        val holder = onCreateFooterViewHolder(parent, position)

        if (holder == null) {
            throw RuntimeException("postion = " + position + ":FooterViewHolder can't be null")
        }

        return holder

    }

    /**
     * No scheduler is applied here, so these callbacks run on whatever thread the observable from
     * request emits on, and they change list and notify the adapter from there.
     */
    protected fun getSubscriber(): Subscriber<Array<T>> {

        return object : Subscriber<Array<T>>() {
            override fun onError(e: Throwable) {
                LogUtils.d("getSubscriber$e")
                // A throwable without a message falls back to the current errorMsg, which starts
                // as base_load_error.
                setError(e.message ?: errorMsg)
                onRequestFinished()
            }

            override fun onNext(ts: Array<T>?) {
                // Page 1 replaces whatever is shown, including rows kept by reset(false).
                if (nextPage <= 1) {
                    list.clear()
                    notifyDataSetChanged()
                }
                // An empty page marks the end: the loading row drops out and, with no rows, the
                // empty row takes its place.
                if (ts == null || ts.isEmpty()) {
                    isEnd = true
                    notifyDataSetChanged()
                } else {
                    sortList(list, ts)
                    nextPage += 1

                    notifyItemInserted(itemCount)
                }
                onRequestFinished()
            }

            override fun onCompleted() {

            }
        }
    }

    /**
     * Appends the page in the array's order; nothing is sorted.
     */
    private fun sortList(list: ArrayList<T>, newCommingArray: Array<T>) {
        list.addAll(newCommingArray.copyOf().asList())
    }

    protected fun onRequestFinished() {
        if (swipeRefreshLayout != null) {
            // isRefreshing is cleared 500 ms later, together with the spinner, so the loading row
            // cannot come back and fire a request in the meantime; the list is then told that it
            // is back.
            swipeRefreshLayout!!.postDelayed({
                if (isRefreshing) {
                    isRefreshing = false
                    notifyDataSetChanged()
                }
                swipeRefreshLayout!!.isRefreshing = false
            }, 500)
        }

    }

    /**
     * Overriding these factories is allowed, but bindEmptyViewHolder and bindErrorViewHolder only
     * fill holders of the default classes.
     */
    open fun createLoadingViewHolder(parent: ViewGroup): BaseViewHolder {
        return LoadingViewHolder(parent.context, parent)
    }

    open fun createEmptyViewHolder(parent: ViewGroup): BaseViewHolder {
        return DefaultEmptyViewHolder(parent.context, parent)
    }

    open fun createErrorViewHolder(parent: ViewGroup): BaseViewHolder {

        return ErrorViewHolder.newInstance(parent.context)
    }

    /**
     * Binding the loading row is what fetches the next page, so a fetch starts whenever that row
     * is laid out, at first load or when it scrolls into view.
     */
    open fun bindLoadingViewHolder(holder: BaseViewHolder) {
        loadNext()
    }

    open fun bindEmptyViewHolder(holder: BaseViewHolder) {
        if (holder is DefaultEmptyViewHolder) {
            holder.setEmptyText(emptyTips)
            holder.setEmptyTextColor(emptyTextColor)
        }
    }

    /**
     * Each bind sets the current message and a callback that calls retry.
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


    fun getFooterViewCount(): Int {
        return 0
    }

    fun getHeaderViewCount(): Int {
        return 0
    }

    /**
     * HEADER_TYPE is 0x10000000, FOOTER_TYPE is 0x01000000 and the mask 0x11000000 covers both; a
     * header or footer type is its marker bit OR the row's index. The loading, item, empty and
     * error ids leave both bits clear, so they never test as header or footer.
     */
    object ViewType {

        val HEADER_FOOTER_TYPE_MASK = 0x1100 shl 16

        val HEADER_TYPE = 0x1000 shl 16

        val FOOTER_TYPE = 1 shl 24

        val LOADING_ID = 0

        val ITEM_ID = 16

        val EMPTY_ID = 4096

        val ERROR_ID = 1048576
    }

    /*
    empty holder start
    */
    class DefaultEmptyViewHolder : BaseViewHolder {
        private val emptyTextView: TextView
        private val emptyTryTv: TextView
        private val emptyIv: ImageView


        /**
         * Inflates adapter_empty_item without attaching it to parent; the other constructor then
         * looks up the text, try button and image.
         */
        constructor(context: Context, parent: ViewGroup) : this(LayoutInflater.from(context).inflate(R.layout.adapter_empty_item, parent, false)) {

        }


        constructor(itemView: View) : super(itemView) {
            emptyTextView = itemView.findViewById(android.R.id.empty) as TextView
            emptyTryTv = itemView.findViewById(R.id.empty_item_try_btn) as TextView
            emptyIv = itemView.findViewById(R.id.error_bad_iv) as ImageView
        }

        fun setEmptyText(emptyText: String) {
            // A null or empty text keeps the layout's own text.
            if (!TextUtils.isEmpty(emptyText)) {
                emptyTextView.text = emptyText
            }
        }

        fun setEmptyTextColor(color: Int) {
            emptyTextView.setTextColor(color)
        }

        /**
         * The try button shows only after this is called.
         */
        fun setEmptyTryBtn(tryText: String, clickListener: View.OnClickListener) {
            emptyTryTv.visibility = View.VISIBLE
            emptyTryTv.text = tryText
            emptyTryTv.setOnClickListener(clickListener)
        }

        fun setEmptyImage(visiable: Int) {
            emptyIv.visibility = visiable
        }
    }

    /*
    loading holder start
    */
    class LoadingViewHolder : BaseViewHolder {

        constructor(context: Context, parent: ViewGroup) : this(LayoutInflater.from(context).inflate(R.layout.adapter_loading_item, parent, false)) {

        }

        constructor(itemView: View) : super(itemView) {
        }
    }


    /*
    loading  error holder start
    */
    class ErrorViewHolder(itemView: View) : BaseViewHolder(itemView) {

        var loadingErrorView: LoadingErrorView

        init {
            // The item view must itself be a LoadingErrorView, as newInstance builds it, or this
            // cast throws.
            loadingErrorView = itemView as LoadingErrorView
        }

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

    /*
    loading error view
    */
    class LoadingErrorView : LinearLayout, View.OnClickListener {
        internal var errorText: TextView? = null

        internal var callback: LoadRetry? = null

        interface LoadRetry {
            fun loadRetry(v: View)
        }

        @JvmOverloads
        constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
            // Inflates the error layout into this view and attaches it, then fills the width,
            // centres the content and sets a 200 px minimum height; the text reads base_load_error
            // until setErrorMessage changes it.
            LayoutInflater.from(context).inflate(R.layout.adapter_error_item, this, true)
            setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            orientation = HORIZONTAL
            gravity = Gravity.CENTER
            minimumHeight = 200
            errorText = findViewById(android.R.id.title) as TextView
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

        /**
         * The whole view is the click target; a click before setCallBack does nothing.
         */
        override fun onClick(v: View) {
            if (callback != null) {
                callback!!.loadRetry(v)
            }
        }


    }
}
