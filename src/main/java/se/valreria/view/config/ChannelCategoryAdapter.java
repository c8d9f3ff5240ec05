/*
 * Shows channel categories in a ListView, one name per row. setCategories replaces the whole list
 * and then calls notifyDataSetChanged.
 */
package se.valreria.view.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.valreria.R;
import se.valreria.app.config.ChannelCategory;

class ChannelCategoryAdapter extends BaseAdapter {

    private final Context context;

    private final common.app.util.ChannelList<ChannelCategory> categories = new common.app.util.ChannelList<>(new ChannelCategory[] {});

    ChannelCategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Categories are returned as NameItem so callers can pass them on as parcelable extras.
     */
    public NameItem getNameItem(int position) {
        return categories.get(position);
    }

    public void setCategories(ArrayList<ChannelCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getNameItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view is inflated only when none is passed in, and the name text
        // is rewritten every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.config_list_item, parent, false);
        }
        ((TextView)convertView.findViewById(R.id.name)).setText(getNameItem(position).getName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
