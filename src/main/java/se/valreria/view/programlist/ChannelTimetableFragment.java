/*
 * Shows each channel's current programs in a list. The list is fed by a timetable store
 * subscription that is live only between onResume and onPause. While resumed, a one-minute timer
 * asks the store to refresh and then rebinds every row after the first, so the airing state
 * follows the clock. The view comes from onCreateView, and the adapter is attached with an empty
 * list in onActivityCreated before any subscription starts. Visibility changes are posted on the
 * event bus as a BooleanHolder.
 */
package se.valreria.view.programlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import se.renreno.FavoriteStore;
import se.belralio.api.reminder.ReminderStore;
import se.belralio.api.timetable.TimeTableStore;
import se.valreria.R;
import se.valreria.core.AppFragment;
import se.valreria.model.ChannelProgram;
import se.valreria.v2.store.BooleanHolder;
import se.valreria.view.list.ChannelListAdapter;

public class ChannelTimetableFragment extends AppFragment {
    private Subscription programsSubscription;
    private RecyclerView recyclerView;
    private ChannelListAdapter adapter;
    private Subscription clockSubscription;

    public static ChannelTimetableFragment newInstance(int sectionNumber) {
        ChannelTimetableFragment fragment = new ChannelTimetableFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The store refresh runs before the rebind. Position 0 is left out: with 10 items, positions 1
     * to 9 are rebound.
     */
    private void refreshNowLine() {
        TimeTableStore store = getService(TimeTableStore.class);
        store.refreshNow();
        recyclerView.getAdapter().notifyItemRangeChanged(1, recyclerView.getAdapter().getItemCount() - 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FavoriteStore favorites = getService(FavoriteStore.class);
        ReminderStore reminders = getService(ReminderStore.class);

        adapter = new ChannelListAdapter(getActivity(), R.layout.timetable_cell, favorites, reminders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.decorator_extra)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Starts with an empty list so the adapter has data before the first store emission
        // arrives.
        adapter.setItems(new ArrayList<ChannelProgram>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onPause() {
        // Both subscriptions are created in onResume, which always runs before onPause, so neither
        // is null here.
        programsSubscription.unsubscribe();
        clockSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        TimeTableStore store = getService(TimeTableStore.class);
        programsSubscription = store.subscribeNow(new Action1<ArrayList<ChannelProgram>>() {
            @Override
            public void call(ArrayList<ChannelProgram> programs) {
                Log.d("#", "_nowSubscription = store.subscribeNow");
                // Each emission replaces all rows, and ad insertion is scheduled only after the
                // new items are set.
                adapter.setItems(programs);
                adapter.scheduleAdInsertion();
            }
        });
        // interval first fires after 60 seconds on RxJava's computation scheduler. observeOn moves
        // the tick to the main thread because refreshNowLine touches views.
        clockSubscription = Observable.interval(60L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                refreshNowLine();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Posted for every visibility change, whereas ProgramListFragment posts only when it uses
        // ads.
        BooleanHolder holder = new BooleanHolder(isVisible);
        EventBus.getDefault().post(holder);
    }
}
