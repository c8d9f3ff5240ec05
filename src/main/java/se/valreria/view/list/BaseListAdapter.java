/*
 * Generic RecyclerView adapter base that keeps rows in its own ChannelList and inflates each row
 * from the layout getLayoutResId picks. Each time setItems replaces the rows it also records the
 * display width, so subclasses can size views from screenWidth.
 */
package se.valreria.view.list;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

import common.app.util.ChannelList;

public abstract class BaseListAdapter<T, V extends View, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ChannelList<T> items = new ChannelList<>();
    /**
     * Display width in pixels, read in setItems; it stays 0 until setItems first runs.
     */
    protected int screenWidth;
    private final Context context;
    private final int layoutResId;

    public BaseListAdapter(Context context, int layoutResId, ChannelList<T> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected V inflateItem(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the cast to V is
        // unchecked.
        return (V) LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType), parent, false);
    }

    public void setItems(List<T> items) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Subclasses override this to give other view types their own layout.
     */
    protected int getLayoutResId(int viewType) {
        return layoutResId;
    }

    public T getItem(int i) {
        return items.get(i);
    }


}
