/*
 * Builds the add-channels menu list from three fixed rows followed by the suppliers. The fixed
 * rows are all channels, add by category, and a packages header at position 2, and setSuppliers
 * replaces the whole supplier list. The header is disabled and drawn with the divider layout, and
 * the other rows use the item layout.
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
import se.valreria.app.config.Supplier;

class SupplierListAdapter extends BaseAdapter {

    private final Context context;

    private final common.app.util.ChannelList<Supplier> suppliers = new common.app.util.ChannelList<>(new Supplier[] {});

    /**
     * The fixed rows share the id -1, so only position tells them apart.
     */
    private final NameItem allChannelsItem = new NameItem(-1, "Alla kanaler A-Ö");
    private final NameItem addByCategoryItem = new NameItem(-1, "Lägg till kanal efter kategori");
    private final NameItem packagesItem = new NameItem(-1, "Kanalpaket");

    SupplierListAdapter(Context context) {
        this.context = context;
    }

    public NameItem getNameItem(int position) {
        if (position == 0) {
            return allChannelsItem;
        } else if (position == 1) {
            return addByCategoryItem;
        } else if (position == 2) {
            return packagesItem;
        } else {
            // Suppliers start after the three fixed rows. With two suppliers the count is 5, and
            // position 4 returns suppliers.get(1).
            return suppliers.get(position - 3);
        }
    }

    public void setSuppliers(ArrayList<ChannelCategory> categories, ArrayList<Supplier> suppliers) {
        this.suppliers.clear();
        this.suppliers.addAll(suppliers);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return suppliers.size() + 3; // plus All Channels, Category Channels & Packages header
    }

    @Override
    public Object getItem(int position) {
        return getNameItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for enabled rows and 1 for the header, matching the two layouts in getView and
        // the getViewTypeCount of 2.
        return isEnabled(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come from the same view type, so the layout chosen here depends only on
        // the type of a new row.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.config_list_item, parent, false);
            }
            else {
                convertView = LayoutInflater.from(context).inflate(R.layout.config_list_divider, parent, false);
            }
        }
        ((TextView)convertView.findViewById(R.id.name)).setText(getNameItem(position).getName());
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which do not follow a supplier when the list changes.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 2;
    }

}
