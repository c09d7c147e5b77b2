package tv.ralrorix.assistant.base;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import tv.ralrorix.lib.glide.GlideImageUtils;

/**
 * ViewHolder of BaseCurrencyAdapter: finds the item's views by id once and sets them.
 */
public class BaseCurrencyViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseCurrencyViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setImageDrawable(int id, Drawable drawable) {
        ((ImageView) getView(id)).setImageDrawable(drawable);
    }

    public void setViewVisibility(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A picture file on the device. */
    public void setLocalPhoto(int id, String path) {
        GlideImageUtils.showImageFilePath(itemView.getContext(), path, (ImageView) getView(id));
    }

    /** A video file on the device: Glide shows one of its frames. */
    public void setLocalVideo(int id, String path) {
        GlideImageUtils.showImageFilePath(itemView.getContext(), path, (ImageView) getView(id));
    }
}
