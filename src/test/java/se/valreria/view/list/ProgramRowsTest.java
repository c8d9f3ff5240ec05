package se.valreria.view.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import common.app.util.ChannelList;
import common.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import se.belralio.ChannelStore;
import se.belralio.api.reminder.ReminderStore;
import se.renreno.FavoriteStore;
import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.core.App;
import se.valreria.model.FullProgram;
import se.valreria.model.FullProgramExtra;
import se.valreria.v2.component.Ratings;
import se.valreria.view.programlist.ProgramListFragment;
import se.valreria.views.sub.CategoryActivity;

/** The program rows' actions (A11), on the film category screen and the guide's top list. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRowsTest {

    /**
     * main and list are set in each test, by films, by filled or by the test itself, and row and
     * tap read list.
     */
    private Main main;
    private RecyclerView list;

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    /** Launches the app and opens the film category as the categories tab does. */
    private void films() {
        main = Host.launch();
        // The extras give category 100 the name Film.
        Intent intent = new Intent(main, CategoryActivity.class).putExtra("category_id", 100).putExtra("category_name", "Film");
        list = filled(Robolectric.buildActivity(CategoryActivity.class, intent).setup().get().findViewById(R.id.recycler_view));
    }

    private static RecyclerView filled(final RecyclerView list) {
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child 0 is the header, so more than one child means a program row exists.
                return list.getChildCount() > 1;
            }
        });
        return list;
    }

    /** Today's films on my channels as the stand-in lists them. */
    private static JsonArray todaysFilms() throws Exception {
        String ids = ((ChannelStore) ((App) RuntimeEnvironment.getApplication()).getService(ChannelStore.class)).joinMyChannelIds(",");
        return Host.ask("epg/getCategoryList/" + TimeUtils.currentDateParam() + "/" + ids + "/100").getAsJsonArray("categorylist");
    }

    private static List<JsonObject> notEnded(JsonArray programs) {
        List<JsonObject> remaining = new ArrayList<>();
        for (JsonElement program : programs) {
            // ts_end is in seconds, so it is multiplied by 1000 to compare with the millisecond
            // clock.
            if (program.getAsJsonObject().get("ts_end").getAsLong() * 1000 > System.currentTimeMillis()) {
                remaining.add(program.getAsJsonObject());
            }
        }
        return remaining;
    }

    /** The row at the position, once it has been laid out. */
    private View row(int position) {
        list.scrollToPosition(position);
        // Scrolling only requests a layout, so the looper must run before a holder exists at the
        // position.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View tap(int position, int view) {
        row(position).findViewById(view).performClick();
        ShadowLooper.idleMainLooper();
        // The row is looked up again after the click because a rebind may hand back a different
        // view.
        return row(position);
    }

    @Test
    public void filmRowShowsItsStarsAndExpandsIntoItsActions() throws Exception {
        Host.midday();
        films();
        JsonArray all = todaysFilms();
        JsonObject film = notEnded(all).get(0);
        String title = film.get("title").getAsString();

        // The header shows all of today's films, then only those not ended.
        int shown = list.getAdapter().getItemCount();
        row(0).performClick();
        assertEquals(main.getString(R.string.listheader_show_less), Host.text(row(0), R.id.text));
        // Expanded, the adapter holds every one of today's films plus the header row; for example,
        // 7 films give 8 items.
        assertEquals(all.size() + 1, list.getAdapter().getItemCount());
        row(0).performClick();
        assertEquals(main.getString(R.string.listheader_show_all), Host.text(row(0), R.id.text));
        assertEquals(shown, list.getAdapter().getItemCount());

        View row = row(1);
        assertEquals(title, Host.text(row.findViewById(R.id.title), R.id.text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mov).getVisibility());
        Ratings stars = row.findViewById(R.id.stars);
        // The stars view is clipped to rating/5 of its measured width; a 200px view with rating
        // 3.5 ends at 140px, with one pixel allowed for rounding.
        assertEquals((int) (stars.getMeasuredWidth() * film.get("rating").getAsFloat() / 5), stars.getClipBounds().right, 1);

        row.performClick();
        row = row(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_extra).getVisibility());

        // Favourite: the row's heart, and the title kept for the next start.
        row = tap(1, R.id.favorite_button);
        assertEquals(View.VISIBLE, row.findViewById(R.id.title).findViewById(R.id.fav).getVisibility());
        // Favourites are kept by title in the preferences string set, not by program id.
        assertTrue(main.getSharedPreferences("setting_favorites", Context.MODE_PRIVATE).getStringSet("favorites_ids", null).contains(title));

        tap(1, R.id.more_info_imdb);
        // Links and shares are started from the application, and getNextStartedActivity consumes
        // each intent in turn.
        Intent imdb = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, imdb.getAction());
        assertEquals(film.get("imdb").getAsString(), imdb.getDataString());

        tap(1, R.id.share_button);
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("Dela " + title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(film.get("ts_start").getAsLong() * 1000);
        // The shared text joins the channel id, the start day formatted by TimeUtils and the
        // program id; ts_start is in seconds.
        assertEquals("http://listings.example/tabla/kanal/" + film.get("cid").getAsInt() + "/" + TimeUtils.formatDay(start, false) + "/" + film.get("pid").getAsInt(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row(1).performClick();
        // A second click on the expanded row hides its actions again.
        assertEquals(View.GONE, row(1).findViewById(R.id.list_item_extra).getVisibility());
    }

    /** A row drawn again on its own holder (no change animation) shows its program's new heart and bell. */
    @Test
    public void aRowDrawnAgainForItsProgramShowsItsNewHeartAndBell() {
        Host.midday();
        films();
        // With no item animator, a changed row is bound again on its own holder rather than a new
        // one, which is the case this test checks.
        list.setItemAnimator(null);
        row(1).performClick();
        View row = tap(1, R.id.favorite_button);
        assertEquals(View.VISIBLE, row.findViewById(R.id.title).findViewById(R.id.fav).getVisibility());

        // A reminder saved on the confirmation screen; the list then draws its rows again.
        ProgramListAdapter adapter = (ProgramListAdapter) list.getAdapter();
        ((ReminderStore) ((App) RuntimeEnvironment.getApplication()).getService(ReminderStore.class)).schedule(adapter.getProgram(1), 60 * 1000);
        // refreshState makes the adapter draw its rows again, so row 1 has to read the reminder
        // just scheduled.
        adapter.refreshState();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.title).findViewById(R.id.remind).getVisibility());
    }

    /** An extra-info item in a program list gets a row, bound as the header is. */
    @Test
    public void anExtraItemGetsAHeaderRow() {
        // A bare Activity is enough to host an adapter built outside any screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App app = (App) RuntimeEnvironment.getApplication();
        // The channel list's only item is an empty FullProgramExtra, the item whose row is
        // checked.
        ProgramListAdapter adapter = new ProgramListAdapter(activity, null, (FavoriteStore) app.getService(FavoriteStore.class),
                (ReminderStore) app.getService(ReminderStore.class), new ChannelList<FullProgram>(new FullProgramExtra() { }));
        // With expanded set, the header text reads show less, and the extra item's row is expected
        // to show the same.
        adapter.expanded = true;
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Row 0 is the extra item's row, bound with the header's text.
        assertEquals(activity.getString(R.string.listheader_show_less), Host.text(row(0), R.id.text));
    }

    @Test
    public void voteThanksAndTheTopListShowsTheNewCount() {
        main = Host.launch();
        // The top list is the ProgramListFragment's recycler view in the launched guide.
        list = filled((RecyclerView) Host.fragment(main, ProgramListFragment.class).getView().findViewById(R.id.recycler_view));
        // The vote count is read before voting so that its change can be detected.
        final String votes = Host.text(row(0), R.id.votes);

        row(0).performClick();
        tap(0, R.id.vote_button);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once row 0's count text differs from the one read before the vote.
                return !votes.equals(Host.text(row(0), R.id.votes));
            }
        });
        assertEquals(main.getString(R.string.vote_thanks), ShadowToast.getTextOfLatestToast());
        // The new count must be exactly one more than before.
        assertEquals(Integer.parseInt(votes) + 1, Integer.parseInt(Host.text(row(0), R.id.votes)));
    }
}
