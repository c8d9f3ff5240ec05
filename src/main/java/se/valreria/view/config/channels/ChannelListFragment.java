/*
 * Shows channels the user can tick, in one of three modes read from the host activity's intent
 * extras: all channels, all channels under a categories title, or one category's channels fetched
 * by its id. onActivityCreated builds the adapter seeded with the store's selected ids, and
 * onResume loads the rows and sets the title. Each tap toggles the adapter and adds or removes
 * that channel in the store at once, and onPause writes the adapter's whole id list back to the
 * store. The adapter is created in onActivityCreated, which the lifecycle runs before onResume and
 * before any tap.
 */
package se.valreria.view.config.channels;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import rx.functions.Action1;
import se.belralio.ChannelStore;
import se.valreria.R;
import se.valreria.app.channel.Channel;
import se.valreria.app.config.ChannelCategory;
import se.valreria.core.AppListFragment;
import se.valreria.v2.font.FontUtils;

public class ChannelListFragment extends AppListFragment {

    private ChannelListAdapter adapter;
    private ChannelCategory category;
    private boolean showAll;
    private boolean showByCategory;

    /**
     * An empty result leaves the rows already shown in place.
     */
    public void showChannels(List<Channel> channels) {
        if (!channels.isEmpty()) {
            adapter.setChannels(channels);
        }
    }

    public void showCategoryChannels(List<Channel> channels) {
        if (!channels.isEmpty()) {
            adapter.setChannels(channels);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // getExtras returns null when the intent has no extras, so the launching intent must carry
        // them.
        Bundle extras = intent.getExtras();

        // category is used only in the mode where neither flag is set, where onResume reads its id
        // and name.
        category = extras.getParcelable("category");
        showAll = extras.getBoolean("all", false);
        showByCategory = extras.getBoolean("by_category", false);

        ChannelStore channelStore = getService(ChannelStore.class);
        adapter = new ChannelListAdapter(getActivity(), channelStore.getSelectedIds());

        setListAdapter(adapter);

        // Activity.getDrawable(int) exists only from Lollipop on, so older versions go through
        // Resources; the NewApi suppression covers the newer branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.divider);
            getListView().setDivider(drawable);
        } else {
            getListView().setDivider(getActivity().getDrawable(R.drawable.divider));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Toggling first makes selected hold the row's new state for the store call below.
        boolean selected = adapter.toggleSelection(position);
        ChannelStore channelStore = getService(ChannelStore.class);
        if (selected) {
            channelStore.addChannel(adapter.getChannel(position));
        } else {
            channelStore.removeChannel(adapter.getChannel(position));
        }
        // Needed because toggleSelection changes the ids without redrawing the check images.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        ChannelStore channelStore = getService(ChannelStore.class);
        channelStore.setChannelIds(adapter.getSelectedIds());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ChannelStore channelStore = getService(ChannelStore.class);

        // If both flags are set, showAll wins; the two modes load the same list and differ only in
        // the title.
        if (showAll) {
            channelStore.getAllChannels()
                    .subscribe(new Action1<List<Channel>>() {

                        @Override
                        public void call(List<Channel> channels) {
                            showCategoryChannels(channels);
                        }
                    });
            SpannableStringBuilder title = FontUtils.spannable(getActivity(), 3, getActivity().getString(R.string.header_all_channels));
            getActivity().setTitle(title);
        } else if (showByCategory) {
            channelStore.getAllChannels()
                    .subscribe(new Action1<List<Channel>>() {

                        @Override
                        public void call(List<Channel> channels) {
                            showCategoryChannels(channels);
                        }
                    });
            SpannableStringBuilder title = FontUtils.spannable(getActivity(), 3, getActivity().getString(R.string.header_categories));
            getActivity().setTitle(title);
        } else {
            // The category id is sent as a string, the same argument the package screen fills with
            // comma-joined packages.
            channelStore.fetchChannels(String.valueOf(category.getId()))
                    .subscribe(new Action1<List<Channel>>() {
                        @Override
                        public void call(List<Channel> channels) {
                            showChannels(channels);
                        }
                    });
            SpannableStringBuilder title = FontUtils.spannable(getActivity(), 3, category.getName());
            getActivity().setTitle(title);
        }
    }
}
