/*
 * Supplies rows for a supplier's packages and marks as checked each one present in a selection
 * list owned by the fragment. That list is held by reference, not copied, so the fragment's edits
 * appear at the next bind. When hasFooter is true, the count grows by one, and that last position
 * yields a placeholder package and view type 1.
 */
package se.valreria.view.config.supplier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import common.app.util.ChannelList;
import se.valreria.R;
import se.valreria.app.config.Package;

class PackageListAdapter extends BaseAdapter {

    private final Context context;
    private final ChannelList<Package> packages = new ChannelList<>(new Package[0]);
    /**
     * Shared with PackageSelectFragment, which adds and removes packages in it on each tap.
     */
    private final ChannelList<Package> selected;
    private boolean hasFooter;

    PackageListAdapter(Context context, ChannelList<Package> selected) {
        this.context = context;
        this.selected = selected;
    }

    public Package getPackage(int position) {
        // Example: with hasFooter set and three packages, position 3 returns Package(-1, ""), a
        // fresh object on each call, while positions 0 to 2 return the real packages.
        return hasFooter && position == packages.size() ? new Package(-1, "") : packages.get(position);
    }

    public void setPackages(ChannelList<Package> packages) {
        this.packages.clear();
        this.packages.addAll(packages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (hasFooter ? 1 : 0) + packages.size();
    }

    @Override
    public Object getItem(int position) {
        return getPackage(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the packages themselves, which is what hasStableIds promises below; the
        // placeholder is built with -1.
        return getPackage(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter && position == packages.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.config_selectable_supplier_item, parent, false);
        }

        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(getPackage(position).getName());
        // The row's activated flag and check image follow the fragment's selection, as a recycled
        // view may still carry another row's flag.
        boolean activated = selected.contains(getPackage(position));
        view.setActivated(activated);
        view.setSelected(activated);
        ImageView checkView = (ImageView) view.findViewById(R.id.check);
        if (activated) {
            checkView.setImageResource(R.drawable.radio_selected);
        } else {
            checkView.setImageResource(R.drawable.radio);
        }
        return view;
    }
}
