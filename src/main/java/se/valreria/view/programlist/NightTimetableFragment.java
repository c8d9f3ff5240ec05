/*
 * Shows the evening timetable per channel through TimetableAdapter with the night cell layout. On
 * each resume it clears the list, subscribes to the store's night data so every emission replaces
 * the rows, and starts a one-minute timer that rebinds all rows. Both subscriptions end in
 * onPause. The adapter, header view and layout manager are built in onActivityCreated, after
 * onCreateView has found the recycler view.
 */
package se.valreria.view.programlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import se.valreria.view.list.TimetableAdapter;
import se.valreria.view.loading.HeaderTextView;

public class NightTimetableFragment extends AppFragment {
    private Subscription programsSubscription;
    private RecyclerView recyclerView;
    private HeaderTextView headerView;
    private TimetableAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Subscription clockSubscription;

    public static NightTimetableFragment newInstance(int sectionNumber) {
        NightTimetableFragment fragment = new NightTimetableFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FavoriteStore favorites = getService(FavoriteStore.class);
        ReminderStore reminders = getService(ReminderStore.class);
        // The night cell layout is used here, so the holder's view ids must exist in
        // R.layout.timetable_cell_night.
        adapter = new TimetableAdapter(getActivity(), R.layout.timetable_cell_night, favorites, reminders);
        headerView = new HeaderTextView(getActivity(), getResources().getString(R.string.listheader_show_all));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.decorator_extra)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Declares that the recycler's own size does not depend on its contents, so item changes
        // do not relayout the recycler itself.
        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onPause() {
        // Both subscriptions are assigned in onResume, which precedes every onPause, so neither is
        // null here.
        programsSubscription.unsubscribe();
        clockSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the rows on every resume, so data from before the pause is not shown while the
        // new subscription has not yet delivered.
        adapter.setItems(new ArrayList<ChannelProgram>());
        TimeTableStore store = getService(TimeTableStore.class);

        programsSubscription = store.subscribeNight(new Action1<ArrayList<ChannelProgram>>() {
            @Override
            public void call(ArrayList<ChannelProgram> programs) {
                adapter.setItems(programs);
            }
        });

        // The first tick comes one minute after resume. The tick runs on the main thread because
        // rebinding touches views.
        clockSubscription = Observable.interval(1L, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                adapter.refreshNight();
            }
        });
    }
}
