/*
 * Backs a tappable channel list. It holds the rows to show and, apart from them, a list of
 * selected channel ids that starts as a copy of the ids given to the constructor. setChannels
 * swaps the rows and redraws. toggleSelection moves one row's id into or out of the selection and
 * returns the new state, but does not redraw, so the caller must call notifyDataSetChanged.
 * getView draws each row's name, a check image chosen from the id list, and a logo loaded through
 * Picasso.
 */
package se.valreria.view.config.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import common.app.util.ChannelList;
import se.valreria.R;
import se.valreria.app.channel.Channel;
import se.valreria.view.list.ChannelLogos;

class ChannelListAdapter extends BaseAdapter {

    private final Context context;
    private final ChannelList<Channel> channels = new ChannelList<>(new Channel[0]);
    /**
     * Selection is kept by id rather than by Channel, so it outlives setChannels replacing the
     * rows.
     */
    private final List<Integer> selectedIds = new ChannelList<>(new Integer[0]);

    ChannelListAdapter(Context context, List<Integer> selectedIds) {
        this.context = context;
        this.selectedIds.addAll(selectedIds);
    }

    /**
     * Returns the live list, not a copy; the fragment hands it to the store on pause, so it
     * carries every toggle made so far.
     */
    List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    public void setChannels(List<Channel> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    /**
     * Toggles channel selection
     */
    boolean toggleSelection(int position) {
        boolean selected;

        final int id = channels.get(position).getId();
        // Because existing is an int, remove below takes the index overload; passing the id itself
        // would be read as an index. Example: with selection [7, 12], tapping channel 12 gives
        // index 1, which leaves [7] and returns false.
        final int existing = selectedIds.indexOf(id);

        if (existing > -1) {
            selectedIds.remove(existing);
            selected = false;
        } else {
            selectedIds.add(id);
            selected = true;
        }
        return selected;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        return getChannel(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.config_selectable_list_item, parent, false);
        }

        Channel channel = getChannel(position);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(channel.getName());
        boolean selected = selectedIds.contains(channel.getId());
        ImageView checkView = (ImageView) view.findViewById(R.id.check);
        ImageView logoView = (ImageView) view.findViewById(R.id.image);
        if (selected) {
            checkView.setImageResource(R.drawable.radio_selected);
        } else {
            checkView.setImageResource(R.drawable.radio);
        }
        Picasso.with(context)
                .load(ChannelLogos.getLogo(channel.getId(), R.drawable.selectable_bg))
                .into(logoView);
        return view;
    }
}
