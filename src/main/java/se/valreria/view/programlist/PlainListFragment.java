/*
 * A program list fragment that shows the reminder store's reminders instead of fetched schedule
 * data, with ads off.
 */
package se.valreria.view.programlist;

import android.os.Bundle;

import se.belralio.api.reminder.ReminderStore;

public class PlainListFragment extends ProgramListFragment {

    public static ProgramListFragment newInstance() {
        PlainListFragment fragment = new PlainListFragment();
        Bundle args = new Bundle();
        // No section_use_ad is passed, so the base reads false and never posts visibility events.
        args.putInt("section_id", 0);
        args.putInt("section_type", SectionType.TOPLIST.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void refresh() {
        ReminderStore reminders = getService(ReminderStore.class);
        // Replaces the base refresh completely, so nothing is fetched and the recycler keeps the
        // list adapter set in onActivityCreated.
        listAdapter.setPrograms(reminders.getReminders());
    }

    @Override
    protected boolean supportsAds() {
        // Read in the base onActivityCreated, where false hides the list adapter's header.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
