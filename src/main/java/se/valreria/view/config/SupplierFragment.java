/*
 * Lists the ways to add channels and sends a tap to the matching screen. The adapter puts three
 * fixed rows above the suppliers, and each resume subscribes to the config store and hands every
 * emitted config's categories and suppliers to the adapter. A supplier tap opens the package
 * chooser, row 0 opens the channel chooser for all channels, and row 1 opens the by-category
 * screen.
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

import rx.functions.Action1;
import se.torranor.ConfigData;
import se.torranor.ConfigStore;
import se.valreria.R;
import se.valreria.app.config.Supplier;
import se.valreria.core.AppListFragment;
import se.valreria.view.config.channels.ChooseChannelsActivity;
import se.valreria.view.config.supplier.ChoosePackageActivity;

public class SupplierFragment extends AppListFragment {

    private SupplierListAdapter adapter;

    /**
     * NewApi is suppressed for Context.getDrawable in the Lollipop branch, which needs API 21.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new SupplierListAdapter(getActivity());
        setListAdapter(adapter);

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

        // Built once and used by whichever activity the tap starts.
        Bundle transitionBundle = ActivityOptions
                .makeCustomAnimation(getActivity(), R.anim.go_slide_in, R.anim.go_slide_out)
                .toBundle();

        // Suppliers sit at position 3 and later, and are passed whole under the "supplier" key.
        if (item instanceof Supplier) {
            Intent i = new Intent(getActivity(), ChoosePackageActivity.class);
            i.putExtra("supplier", item);

            startActivity(i, transitionBundle);
        } else {
            // Row 2 is a disabled header in the adapter, so the fixed rows that reach here are 0
            // and 1.
            if (position == 1) {
                // Add channels by category
                startActivity(new Intent(getActivity(), AddChannelsByCategoryActivity.class), transitionBundle);
            } else {
                Intent i = new Intent(getActivity(), ChooseChannelsActivity.class);
                // Row 0 asks the chooser for every channel with the boolean extra "all"; any other
                // non-supplier item is sent as "category".
                if (position == 0) // All channels
                    i.putExtra("all", true);
                else
                    i.putExtra("category", item);
                startActivity(i, transitionBundle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ConfigStore)SupplierFragment.this.getService(ConfigStore.class)).getConfig().subscribe(new Action1<ConfigData>() {
            @Override
            public void call(ConfigData config) {
                adapter.setSuppliers(config.getCategories(), config.getSuppliers());
            }
        });
    }

}
