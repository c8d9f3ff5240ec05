/*
 * Feeds the menu list with four built-in categories at positions 0 to 3, a "Genre" header at 4,
 * and then the remote categories from setRemoteCategories starting at 5. Until a non-empty remote
 * list arrives the count is 0, so nothing is shown, not even the built-in rows.
 */
package se.valreria.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.valreria.R;
import se.valreria.app.category.Category;

public class CategoryAdapter extends BaseAdapter {

    private final Context context;

    private final common.app.util.ChannelList<Category> categories;

    private final common.app.util.ChannelList<Category> remoteCategories;

    public CategoryAdapter(Context context) {
        this.context = context;
        // Order matters: MenuFragment opens reminders for position 0 and favorites for position 1.
        categories = new common.app.util.ChannelList<>(new Category[]{
                new Category(4, "Påminnelser"),
                new Category(3, "Favoriter"),
                new Category(2, "Kvällens Bästa Filmer"),
                new Category(1, "Nytt på TV")
        });
        remoteCategories = new common.app.util.ChannelList<>(new Category[]{});
    }

    public Category getCategory(int position) {
        if (position == 4) {
            // A new header object is made on each call, with id -1.
            return new Category(-1, "Genre");
        }
        else if (position < 4) {
            return categories.get(position);
        } else {
            // Remote rows are offset by five to skip the built-ins and the header, so position 6
            // is remoteCategories.get(1).
            return remoteCategories.get(position - 5);
        }
    }

    public void setRemoteCategories(ArrayList<Category> newCategories) {
        remoteCategories.clear();        
        remoteCategories.addAll(newCategories);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // With three remote categories the count is 3 + 4 + 1 = 8.
        return remoteCategories.isEmpty() ? 0 : remoteCategories.size() + categories.size() + 1; // plus Genre
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header is type 0, which getView inflates with the divider layout and isEnabled
        // turns off.
        return position == 4 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.config_list_divider, parent, false);
            }
            else {
                convertView = LayoutInflater.from(context).inflate(R.layout.config_list_item, parent, false);
            }
        }
        ((TextView)convertView.findViewById(R.id.name)).setText(getCategory(position).getName());
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1;
    }

}
