/*
 * A generic RecyclerView adapter that holds a list of items and inflates one layout for every row,
 * or a layout per item when multiTypeSupport is set. Subclasses fill rows through bindData.
 * Mutators come in pairs: setData, remove and updateItem notify RecyclerView, while onlySetData
 * and onlyUpdateItem change the list silently, so the caller must notify afterwards. Single-item
 * and list inserts reject items already present, judged by equals. Each created holder gets click
 * and long-click listeners that forward to one OnItemClickListener.
 */
package tv.ralrorix.assistant.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseCurrencyAdapter<T> extends RecyclerView.Adapter<BaseCurrencyViewHolder> {

    /**
     * When multiTypeSupport is set, onCreateViewHolder overwrites this with the viewType of each
     * new holder.
     */
    private int layoutId;
    private Context context;
    private List<T> data;
    public MultiTypeSupport<T> multiTypeSupport;
    private boolean isRecycle = true;

    public BaseCurrencyAdapter(){
        this.isRecycle = true;
    }

    public BaseCurrencyAdapter(Context context, int layoutId){
        this.layoutId = layoutId;
        this.context = context;
        this.data = new ArrayList<>();
        this.isRecycle = true;
    }
    @Override
    public BaseCurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With multi-type support, getItemViewType returns a layout resource id, so the viewType
        // passed in here is that id and is inflated directly.
        if (multiTypeSupport != null) {
            this.layoutId = viewType;
        }
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseCurrencyViewHolder viewHolder = new BaseCurrencyViewHolder(v);
        if(!isRecycle){
            viewHolder.setIsRecyclable(false);
        }
        setListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseCurrencyViewHolder holder, int position) {
        // An empty list binds nothing. Positions come from getItemCount, so they stay within
        // data's bounds.
        if (data != null && data.size() > 0) {
            bindData(holder,data.get(position),position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (multiTypeSupport != null) {
            return multiTypeSupport.getLayoutId(data.get(position), position);
        }
        return super.getItemViewType(position);
    }

    /**
     * 请确保collection有值
     * @param holder
     * @param t
     * @param position
     */
    protected abstract void bindData(BaseCurrencyViewHolder holder, T t, Integer position);
    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    private void setListener(final BaseCurrencyViewHolder viewHolder) {
        if (viewHolder.getItemView() == null) {
            return;
        }
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time rather than captured when the holder is
                    // created, so it reflects later inserts and removals. It can be
                    // RecyclerView.NO_POSITION (-1) while the holder is pending layout.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
        viewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    // Returning true from the listener consumes the long press, so no ordinary
                    // click follows.
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, position);
                }
                return false;
            }
        });
    }


    //添加一个集合
    public void setData(List<T> collection) {
        // Replaces the whole contents. A null or empty collection still notifies, so the list
        // visibly empties.
        data.clear();
        if (collection == null || collection.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        data.addAll(collection);
        // After clear the range start is always 0. For example, 5 new items give
        // notifyItemRangeChanged(0, 5), and the notifyDataSetChanged that follows redraws
        // everything anyway.
        notifyItemRangeChanged(data.size() - collection.size(), data.size());
        notifyDataSetChanged();
    }
    //添加一个集合
    public void onlySetData(List<T> collection) {
        // Nothing is notified here. The caller must call notifyDataSetChanged or a similar method
        // before the view matches the list.
        data.clear();
        if (collection == null || collection.size() == 0)
            return;
        data.addAll(collection);
    }
    //添加单个默认范围添加进去
    //不会覆盖老数据
    public boolean setData(T collection) {
        if (collection == null) {
            return false;
        }
        // contains scans with equals, so each add costs time linear in the list size, and an equal
        // but distinct object counts as a duplicate.
        if (data.contains(collection))//已经添加过的不能在添加进来
            return false;
        boolean addResult = data.add(collection);
        notifyItemInserted(data.size() - 1);
        return addResult;
    }
    //添加单个默认范围添加进去
    //不会覆盖老数据
    public boolean onlySetData(T collection) {
        if (collection == null) {
            return false;
        }
        if (data.contains(collection))//已经添加过的不能在添加进来
            return false;
        return data.add(collection);
    }
    //添加到指定为位置
    //不会覆盖老数据
    public boolean setData(int index, T collection) {
        if (collection == null) {
            return false;
        }
        // index equal to data.size() is allowed and appends. For a list of 4 items, indexes 0 to 4
        // are accepted.
        if (index < 0 || index > data.size()) {//没有此位置范围则返回false
            return false;
        }
        if (data.contains(collection)) {//已经添加过的不能在添加进来
            return false;
        }
        data.add(index, collection);
        notifyItemInserted(index);
        return true;
    }
    //添加根据位置添加一个集合到指定 位置
    public boolean setData(int index, List<T> collection) {
        if (collection == null) {
            return false;
        }
        // The whole collection is rejected if any element is already in data. Duplicates inside
        // the collection itself are not checked.
        if (!Collections.disjoint(data, collection))//已经添加过的不能在添加进来
            return false;
        data.addAll(index,collection);
        notifyItemRangeInserted(index,collection.size());
        return true;
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it bypass every
     * notification.
     */
    public List<T> getData(){
        return data;
    }
    /**
     * 清空列表
     */
    public void clearAll() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * 移除一条数据
     * @param item
     */
    public void remove(T item){
        if(data.size() == 0) return;
        // indexOf returns -1 for an absent item, which remove(int) ignores, so removing a missing
        // item does nothing.
        int index = data.indexOf(item);
        remove(index);
    }

    /**
     * 移除一条数据
     * @param index
     */
    public void remove(int index){
        if(index >= 0 && index < data.size()){
            data.remove(index);
            notifyItemRemoved(index);
            // Rebinds the shifted rows so bindData sees their new positions. For example, removing
            // index 2 from 6 items calls notifyItemRemoved(2) and then notifyItemRangeChanged(2,
            // 5).
            notifyItemRangeChanged(index, data.size());
        }
    }
    public void remove(int start,int count){
        if(data.size() == 0) return;
        // end is exclusive. start 2 with count 3 clears indexes 2 to 4 and needs at least 5 items;
        // otherwise nothing is removed.
        int end = start + count;
        if(end > data.size())return;
        data.subList(start,end).clear();
        notifyItemRangeRemoved(start,count);
    }

    /**
     * 刷新item
     * @param position 位置
     * @return
     */
    public boolean updateItem(int position) {
        // Only redraws the row. The item at that position must already hold the new content.
        if (position >= 0 && position < data.size()) {
            notifyItemChanged(position);
            return true;
        }
        return false;
    }

    /**
     * 按对象更新
     * @param bean
     * @return
     */
    public boolean updateItem(T bean) {
        if (bean == null) {
            return false;
        }
        // Matching uses equals, so bean may be a new instance equal to the stored one. set then
        // stores the passed instance in its place.
        int index = data.indexOf(bean);
        if (index >= 0) {
            data.set(index, bean);
            notifyItemChanged(index);
            return true;
        }
        return false;
    }

    /**
     * Same replacement as updateItem but without notifyItemChanged. The row keeps showing old
     * content until the caller notifies.
     */
    public boolean onlyUpdateItem(T bean) {
        if (bean == null) {
            return false;
        }
        int index = data.indexOf(bean);
        if (index >= 0) {
            data.set(index, bean);
            return true;
        }
        return false;
    }

    /**
     * Only one listener is held. setOnItemClickListener replaces it, and null turns off
     * forwarding, after which a long press returns false.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder, int position);
         boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
