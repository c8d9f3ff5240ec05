/*
 * Shows one section of programs, the top list, one channel or one category, chosen by the section
 * id and type in its arguments. onActivityCreated builds a list adapter and a top-list adapter
 * that share one layout manager. Each onResume registers on the event bus and calls refresh, which
 * starts a fetch from the schedule store and attaches the adapter for the section type. Schedule
 * update events force a refetch. Channel and category results pass through onProgramsLoaded, which
 * ignores lists meant for a different section id. When ads are on, visibility changes are posted
 * as a BooleanHolder.
 */
package se.valreria.view.programlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import common.app.util.TimeUtils;
import se.renreno.FavoriteStore;
import se.belralio.api.reminder.ReminderStore;
import se.belralio.api.schedule.ScheduleStore;
import se.valreria.R;
import se.valreria.core.AppFragment;
import se.valreria.model.FullProgram;
import se.valreria.v2.store.BooleanHolder;
import se.valreria.view.list.ProgramListAdapter;
import se.valreria.view.list.TopListAdapter;

public class ProgramListFragment extends AppFragment {
    private static final String TAG = ProgramListFragment.class.getSimpleName();
    protected ProgramListAdapter listAdapter;
    protected TopListAdapter topListAdapter;
    protected int sectionId;
    protected SectionType sectionType;
    private Subscription loadSubscription;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private boolean useAds;

    public static ProgramListFragment newInstance(int sectionId, SectionType sectionType, boolean useAds) {
        ProgramListFragment fragment = new ProgramListFragment();
        Bundle args = new Bundle();
        args.putInt("section_id", sectionId);
        args.putInt("section_type", sectionType.ordinal());
        args.putBoolean("section_use_ad", useAds);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null list clears the adapter whatever the id. A non-null list is applied only when the id
     * captured at request time still matches: a request for section 5 is shown only if sectionId
     * is still 5.
     */
    private void onProgramsLoaded(int sectionId, ArrayList<FullProgram> fullPrograms) {
        if (fullPrograms != null) {
            if (this.sectionId == sectionId) {
                listAdapter.replacePrograms(fullPrograms, useAds);
            }
        } else {
            listAdapter.setPrograms(new ArrayList<FullProgram>());
        }
    }

    /**
     * force is passed only to the top-list request. A new top-list request is skipped while an
     * earlier one is still subscribed, so repeated refreshes do not stack.
     */
    protected void fetchPrograms(boolean force) {
        final ScheduleStore store = getService(ScheduleStore.class);
        switch (sectionType) {
            case TOPLIST:
                if (loadSubscription == null || loadSubscription.isUnsubscribed()) {
                    String date = TimeUtils.currentDateParam();
                    loadSubscription = store.getTopList(date, force).subscribe(new Action1<ArrayList<FullProgram>>() {
                        @Override
                        public void call(ArrayList<FullProgram> fullProgramArrayList) {
                            // Unlike onProgramsLoaded, this callback has no null check, so the
                            // list must be non-null here.
                            Log.i("##", "Updating size -> " + fullProgramArrayList.size());
                            topListAdapter.setPrograms(fullProgramArrayList);
                        }
                    });
                    // Both breaks leave the switch, so skipping the request and making it end the
                    // same way.
                    break;
                }
                break;
            case CHANNEL:
                // The section id is captured at request time so the callback can tell whether the
                // fragment still shows that section. These subscriptions are not kept, so onPause
                // does not end them.
                final int channelId = sectionId;
                store.getChannelPrograms(sectionId, TimeUtils.currentDateParam()).subscribe(new Action1<ArrayList<FullProgram>>() {
                    @Override
                    public void call(ArrayList<FullProgram> fullPrograms) {
                        onProgramsLoaded(channelId, fullPrograms);
                    }
                });
                break;
            case CATEGORY:
                final int categoryId = sectionId;
                store.getCategoryPrograms(sectionId, TimeUtils.currentDateParam()).subscribe(new Action1<ArrayList<FullProgram>>() {
                    @Override
                    public void call(ArrayList<FullProgram> fullPrograms) {
                        onProgramsLoaded(categoryId, fullPrograms);
                    }
                });
                break;
        }
    }

    /**
     * The fetch is started before the adapter is swapped. TOPLIST shows the top-list adapter,
     * while CHANNEL and CATEGORY show the list adapter.
     */
    protected void refresh() {
        reload();
        switch (sectionType) {
            case TOPLIST:
                recyclerView.setAdapter(topListAdapter);
                break;
            case CHANNEL:
            case CATEGORY:
                recyclerView.setAdapter(listAdapter);
                break;
        }
        // Logos are hidden only for channel sections. The flag is set on the list adapter even
        // when the top list is shown.
        listAdapter.setShowLogos(sectionType != SectionType.CHANNEL);
    }

    protected boolean supportsAds() {
        return true;
    }

    protected void reload() {
        fetchPrograms(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FavoriteStore favStore = getService(FavoriteStore.class);
        ReminderStore reminderStore = getService(ReminderStore.class);
        layoutManager = new LinearLayoutManager(getActivity());
        listAdapter = new ProgramListAdapter(getActivity(), layoutManager, favStore, reminderStore, null);
        topListAdapter = new TopListAdapter(getActivity(), layoutManager, favStore, reminderStore, null);
        sectionId = getArguments().getInt("section_id", 0);
        // A missing section_type reads as 0, which is TOPLIST.
        sectionType = SectionType.fromOrdinal(getArguments().getInt("section_type"));

        // Determine if this fragment will show ads
        useAds = getArguments().getBoolean("section_use_ad");
        // Clears the flag in the arguments after reading it, so a fragment later restored from the
        // same arguments reads false and does not use ads.
        getArguments().putBoolean("section_use_ad", false);

        // True in this class, so the header is shown. Subclasses turn it off by overriding
        // supportsAds.
        listAdapter.setShowHeader(supportsAds());
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.decorator_extra)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);
        if (useAds) {
            // Posts the current visibility once at setup, because setUserVisibleHint may have run
            // before useAds was read.
            BooleanHolder holder = new BooleanHolder(getUserVisibleHint());
            EventBus.getDefault().post(holder);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null checks cover a result that arrives before onActivityCreated has built the
        // adapters.
        if (listAdapter != null) {
            listAdapter.refreshState();
        } else if (topListAdapter != null) {
            topListAdapter.refreshState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The recycler's size may change with its contents, unlike in the timetable fragments.
        recyclerView.setHasFixedSize(false);
        return view;
    }

    @Override
    public void onPause() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // Paired with the register call in onResume, so events reach onUpdated only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        refresh();
    }

    @Subscribe
    public void onUpdated(ScheduleStore.UpdateState changeState) {
        // Any update event forces a refetch. For the top list it is still skipped while an earlier
        // load is subscribed.
        fetchPrograms(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        Log.i(TAG, "setUserVisibleHint: isVisible -> " + isVisible + " :: " + useAds);
        if (useAds) {
            BooleanHolder holder = new BooleanHolder(isVisible);
            EventBus.getDefault().post(holder);
        }
    }

    public enum SectionType {
        TOPLIST,
        CHANNEL,
        CATEGORY;

        /**
         * Indexes values() directly, so an out-of-range number throws
         * ArrayIndexOutOfBoundsException. Reordering the constants changes what stored ordinals
         * mean.
         */
        public static SectionType fromOrdinal(int sectionType) {
            return SectionType.values()[sectionType];
        }
    }
}
