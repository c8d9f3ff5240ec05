package se.valreria.view.programlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellemex.AdSpace;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import common.app.util.TimeUtils;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import se.belralio.ChannelStore;
import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.core.App;
import se.valreria.model.ChannelProgram;
import se.valreria.model.Program;
import se.valreria.view.list.ChannelListAdapter;
import se.valreria.views.sub.ChannelActivity;

/** The guide's list tabs (A3 top list, A4 now, A5 tonight) from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GuideTabsTest {

    /** The computation scheduler behind the tabs' timers (the ad row's second, the minute tick). */
    private final TestScheduler clock = new TestScheduler();

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Before
    public void takeTheClock() {
        // The hook is in place before Host.launch, so timers created at start already run on the
        // test clock.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
    }

    @After
    public void giveBackTheClock() {
        // Resetting removes the hook, so later tests get the usual computation scheduler again.
        RxJavaHooks.reset();
    }

    private static RecyclerView filledList(View page) {
        final RecyclerView list = page.findViewById(R.id.recycler_view);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 1;
            }
        });
        return list;
    }

    private static String myChannels() {
        return ((ChannelStore) ((App) RuntimeEnvironment.getApplication()).getService(ChannelStore.class)).joinMyChannelIds(",");
    }

    @Test
    public void topListShowsTheMostVotedProgramsOfMyChannelsWithTheirVotes() throws Exception {
        Main main = Host.launch();
        RecyclerView list = filledList(Host.fragment(main, ProgramListFragment.class).getView());

        // Category 0 in the request path gives the top list, whose order is compared row by row
        // with the laid-out children.
        JsonArray top = Host.ask("epg/getCategoryList/" + TimeUtils.currentDateParam() + "/" + myChannels() + "/0").getAsJsonArray("categorylist");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            JsonObject program = top.get(i).getAsJsonObject();
            assertEquals(program.get("title").getAsString(), Host.text(row.findViewById(R.id.title), R.id.text));
            assertEquals(program.get("count").getAsString(), Host.text(row, R.id.votes));
            // ts_start is in seconds, hence the multiplication before it is formatted as the row's
            // clock.
            assertEquals(TimeUtils.formatTime(new Date(program.get("ts_start").getAsLong() * 1000)), Host.text(row, R.id.clock));
        }
    }

    @Test
    public void nowTabShowsPerChannelTheAiringProgramWithItsProgressAdRowAndMinuteTick() {
        Main main = Host.launch();
        RecyclerView list = filledList(Host.fragment(main, ChannelTimetableFragment.class).getView());
        ChannelListAdapter adapter = (ChannelListAdapter) list.getAdapter();

        // After a second the ad row heads the list.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Host.settle(100);
        assertTrue(list.getChildAt(0).findViewById(R.id.ad) instanceof AdSpace);

        View row = list.getChildAt(1);
        // Item 1 is the first channel because the ad item takes position 0.
        ChannelProgram channel = (ChannelProgram) adapter.getItem(1);
        assertEquals(myChannels().split(",")[0], String.valueOf(channel.getId()));
        Program airing = channel.getPrograms().get(0);
        long now = System.currentTimeMillis();
        // The channel's first program is the one airing: it started at or before now and ends
        // after it.
        assertTrue(airing.getStartTime() <= now && now < airing.getEndTime());
        assertEquals(TimeUtils.formatTime(new Date(airing.getStartTime())), Host.text(row, R.id.clockPrimary));
        assertEquals(airing.getTitle(), Host.text(row.findViewById(R.id.titlePrimary), R.id.text));
        assertEquals(channel.getPrograms().get(1).getTitle(), Host.text(row.findViewById(R.id.titleSecond), R.id.text));
        assertEquals(channel.getPrograms().get(2).getTitle(), Host.text(row.findViewById(R.id.titleThird), R.id.text));
        int room = list.getResources().getDisplayMetrics().widthPixels - list.getResources().getDimensionPixelSize(R.dimen.logo_width);
        float elapsed = (float) (now - airing.getStartTime()) / (airing.getEndTime() - airing.getStartTime());
        // The progress bar's width is the elapsed share of the program times the screen width less
        // the logo; 30 of 60 minutes on 1000px of room gives 500px, with 2px allowed.
        assertEquals(elapsed * room, row.findViewById(R.id.duration_bg).getLayoutParams().width, 2);

        // Every minute the channel rows below the ad are drawn again.
        final int[] redrawn = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                redrawn[0] = start;
                redrawn[1] = count;
            }
        });
        // Sixty seconds on the test clock make one minute tick.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        Host.settle(100);
        assertEquals(1, redrawn[0]);
        // The range runs from item 1 to the end, leaving the ad at 0 alone: with 11 items it
        // starts at 1 with count 10.
        assertEquals(adapter.getItemCount() - 1, redrawn[1]);

        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(channel.getId(), open.getIntExtra("channel_id", -1));
        assertEquals(channel.getName(), open.getStringExtra("channel_name"));
    }

    @Test
    public void tonightTabShowsFiveProgramsPerChannelFromEightPm() {
        Main main = Host.launch();
        RecyclerView list = filledList(Host.fragment(main, NightTimetableFragment.class).getView());

        String[] ids = myChannels().split(",");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String first = Host.text(row, R.id.clockPrimary);
            String second = Host.text(row, R.id.clockSecond);
            // The first clock is at or before 20:00 and the second after it, so each row starts
            // with the program airing at eight; HH:mm strings compare in time order.
            assertTrue(first + " " + second, first.compareTo("20:00") <= 0 && second.compareTo("20:00") > 0);
            // Each row must fill a fifth title.
            assertTrue(Host.text(row.findViewById(R.id.titleFive), R.id.text).length() > 0);
        }
        final int[] redrawn = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged counts whole-list redraws, not range changes.
                redrawn[0]++;
            }
        });
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        Host.settle(100);
        // One minute on the test clock must give exactly one full redraw.
        assertEquals(1, redrawn[0]);

        list.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());
        // Child 1 opens the second of my channels, so this list has no row before its first
        // channel.
        assertEquals(ids[1], String.valueOf(open.getIntExtra("channel_id", -1)));
    }
}
