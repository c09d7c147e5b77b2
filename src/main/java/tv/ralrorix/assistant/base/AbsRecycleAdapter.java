package tv.ralrorix.assistant.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses name the item layout and bind each item in convert.
 */
public abstract class AbsRecycleAdapter<T> extends RecyclerView.Adapter<AbsRecycleAdapter.VH> {

    public static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }

    public final List<T> list = new ArrayList<>();

    /** One of AbsListView's CHOICE_MODE_ values (2: several items may be checked). */
    protected int choiceMode = AbsListView.CHOICE_MODE_NONE;

    public abstract int getLayoutId(int viewType);

    public abstract void convert(VH holder, T item, int position);

    public List<T> getData() {
        return list;
    }

    /** Replaces the items; the caller notifies. */
    public void setData(List<T> data) {
        list.clear();
        if (data != null) list.addAll(data);
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
