/*
 * Lists channel categories and opens the channel chooser for the one tapped. The adapter is
 * created once the activity exists, and each resume subscribes to the config store's categories
 * and pushes every emitted list into the adapter. A tap sends the chosen category as a parcelable
 * extra with a slide animation.
 */
package se.valreria.view.config;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import rx.functions.Action1;
import se.torranor.ConfigStore;
import se.valreria.R;
import se.valreria.app.config.ChannelCategory;
import se.valreria.core.AppListFragment;
import se.valreria.view.config.channels.ChooseChannelsActivity;

public class ChannelCategoryFragment extends AppListFragment {

    private ChannelCategoryAdapter adapter;

    /**
     * NewApi is suppressed because the Lollipop branch below calls Context.getDrawable, which
     * exists only from API 21.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ChannelCategoryAdapter(getActivity());
        setListAdapter(adapter);

        // Older platforms get the divider through the deprecated Resources.getDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            @SuppressWarnings("deprecation")
            Drawable d = getActivity().getResources().getDrawable(R.drawable.divider);
            getListView().setDivider(d);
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
        NameItem item = adapter.getNameItem(position);

        Intent i = new Intent(getActivity(), ChooseChannelsActivity.class);
        // ChooseChannelsActivity receives the category under the key "category".
        i.putExtra("category", item);

        Bundle transitionBundle = ActivityOptions
                .makeCustomAnimation(getActivity(), R.anim.go_slide_in, R.anim.go_slide_out)
                .toBundle();
        startActivity(i, transitionBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ConfigStore)ChannelCategoryFragment.this.getService(ConfigStore.class)).getCategories().subscribe(new Action1<ArrayList<ChannelCategory>>() {
            @Override
            public void call(ArrayList<ChannelCategory> categories) {
                adapter.setCategories(categories);
                adapter.notifyDataSetChanged();
            }
        });
    }

}
