package se.valreria.views.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import common.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.belralio.ChannelStore;
import se.belralio.api.json2.ProgramDeserializer;
import se.belralio.api.reminder.ReminderStore;
import se.renreno.FavoriteStore;
import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.app.channel.Channel;
import se.valreria.core.App;
import se.valreria.model.FullProgram;
import se.valreria.view.menu.MenuFragment;

/** The category (A8), favourites (A9) and reminders (A10) screens, opened from the categories tab. */
@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    private static App app() {
        // The Robolectric application is cast to App so its services can be fetched.
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Taps the categories tab's row and shows the screen it opens. */
    private static <T extends Activity> T open(Main main, Class<T> screen, int position) {
        final ListView menu = Host.fragment(main, MenuFragment.class).getListView();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than five children are needed because the highest position clicked is 5,
                // and getChildAt returns null for an index without a child.
                return menu.getChildCount() > 5;
            }
        });
        // The position doubles as the row id passed to the list's item click handling.
        menu.performItemClick(menu.getChildAt(position), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Comparing class names fails at once if the row opened a different screen than the caller
        // asked for.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The program rows the screen's list shows, once it shows any. */
    private static List<View> rows(Activity screen) {
        final RecyclerView list = screen.findViewById(R.id.recycler_view);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 1;
            }
        });
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that contain an item_id view count as program rows; the others are
            // left out, so the returned list can be shorter than the child count.
            if (list.getChildAt(i).findViewById(R.id.item_id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title).findViewById(R.id.text)).getText().toString();
    }

    private static String toolbar(Activity screen) {
        return Host.text(screen.findViewById(R.id.toolbar));
    }

    /** The last program of today on the first of my channels, which ends after midnight. */
    private static FullProgram lastProgramToday() throws Exception {
        JsonObject channel = Host.ask("epg/getList/" + TimeUtils.currentDateParam() + "/1").getAsJsonArray("list").get(0).getAsJsonObject();
        JsonArray programs = channel.getAsJsonArray("programs");
        // The channel gets id 1 and the name from the answer's channel field, and the program is
        // the last element of the programs array, parsed by the app's own program parser.
        return new FullProgram(new Channel(1, channel.get("channel").getAsString()),
                ProgramDeserializer.parser.parseProgram(programs.get(programs.size() - 1).getAsJsonObject()));
    }

    @Test
    public void categoryScreenShowsTodaysFilmsOnMyChannels() throws Exception {
        Main main = Host.launch();
        CategoryActivity films = open(main, CategoryActivity.class, 5);

        assertTrue(toolbar(films).contains("Film"));
        // The ids are joined with commas, so channels 2, 1 and 4 give "2,1,4", and go into the
        // category request path in that form.
        String ids = ((ChannelStore) app().getService(ChannelStore.class)).joinMyChannelIds(",");
        List<String> remaining = new ArrayList<>();
        for (JsonElement film : Host.ask("epg/getCategoryList/" + TimeUtils.currentDateParam() + "/" + ids + "/100").getAsJsonArray("categorylist")) {
            // Films already ended are dropped because the screen is expected not to show them;
            // ts_end is in seconds, hence the factor 1000.
            if (film.getAsJsonObject().get("ts_end").getAsLong() * 1000 > System.currentTimeMillis()) {
                remaining.add(film.getAsJsonObject().get("title").getAsString());
            }
        }
        List<View> rows = rows(films);
        // Only the rows on screen are compared, index by index, so remaining must hold at least as
        // many titles as there are rows.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(remaining.get(i), title(rows.get(i)));
            assertEquals(View.VISIBLE, rows.get(i).findViewById(R.id.mov).getVisibility());
        }
    }

    @Test
    public void favouritesScreenShowsTheFavouriteProgramsOfToday() throws Exception {
        Main main = Host.launch();
        String favourite = lastProgramToday().getTitle();
        ((FavoriteStore) app().getService(FavoriteStore.class)).toggleFavorite(favourite);

        FavoritesActivity screen = open(main, FavoritesActivity.class, 1);
        assertTrue(toolbar(screen).contains(screen.getString(R.string.tab_title_favorite)));
        // Every shown row must carry the one favourite title and show its fav marker.
        for (View row : rows(screen)) {
            assertEquals(favourite, title(row));
            assertEquals(View.VISIBLE, row.findViewById(R.id.fav).getVisibility());
        }
    }

    @Test
    public void remindersScreenShowsTheScheduledReminders() throws Exception {
        Main main = Host.launch();
        FullProgram program = lastProgramToday();
        ((ReminderStore) app().getService(ReminderStore.class)).schedule(program, 60000L);

        RemindersActivity screen = open(main, RemindersActivity.class, 0);
        assertTrue(toolbar(screen).contains(screen.getString(R.string.tab_title_reminder)));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // A fixed settle is used here instead of rows(), which waits for more than one child,
        // because this list is expected to hold exactly one child: the scheduled programme.
        Host.settle(200);
        assertEquals(1, list.getChildCount());
        assertEquals(program.getTitle(), title(list.getChildAt(0)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.remind).getVisibility());
    }
}
