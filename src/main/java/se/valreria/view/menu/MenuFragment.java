/*
 * Shows the menu of categories and starts the screen for the tapped row. The adapter is built once
 * the activity exists. Each resume subscribes to the category store and each pause unsubscribes,
 * so updates only arrive while the fragment is visible. Taps open reminders, favorites or a
 * category screen with a slide animation.
 */
package se.valreria.view.menu;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;

import se.belralio.api.json.CategoryStore;
import se.valreria.R;
import se.valreria.app.category.Category;
import se.valreria.core.AppListFragment;
import se.valreria.views.sub.CategoryActivity;
import se.valreria.views.sub.FavoritesActivity;
import se.valreria.views.sub.RemindersActivity;

public class MenuFragment extends AppListFragment {
    private CategoryAdapter adapter;
    private Subscription subscription;

    public static MenuFragment newInstance(int sectionNumber) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        // The section number is kept in the arguments bundle under "section_number", so it
        // survives recreation.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * NewApi is suppressed for Context.getDrawable in the Lollipop branch, which needs API 21.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new CategoryAdapter(getActivity());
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i;
        if (position == 0) {
            i = new Intent(getActivity(), RemindersActivity.class);
        } else if (position == 1) {
            i = new Intent(getActivity(), FavoritesActivity.class);
        } else {
            i = new Intent(getActivity(), CategoryActivity.class);
            i.putExtra("category_id", adapter.getCategory(position).getId());
            i.putExtra("category_name", adapter.getCategory(position).getName());
        }
        Bundle transitionBundle = ActivityOptions
                .makeCustomAnimation(getActivity(), R.anim.go_slide_in, R.anim.go_slide_out)
                .toBundle();
        startActivity(i, transitionBundle);
    }

    @Override
    public void onPause() {
        // Guards against a pause with no subscription yet, or with one that has already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        subscription = ((CategoryStore) getService(CategoryStore.class)).subscribe(new Action1<ArrayList<Category>>() {
            @Override
            public void call(ArrayList<Category> t) {
                // Empty lists are ignored, so the adapter keeps its last categories, or stays at
                // count 0 before the first non-empty list.
                if (!t.isEmpty()) {
                    adapter.setRemoteCategories(t);
                }
            }
        });
    }

}
