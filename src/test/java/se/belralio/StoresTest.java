/*
 * Integration tests of the app's stores, each taken from the application's getService and served
 * by the services Host.startStandIns starts. Observable results are read through first, which
 * subscribes and blocks until one value has arrived. Stores that push lists to a subscriber are
 * read by collecting every list with into and waiting with firstNonEmpty. Expected counts and
 * names come from the server's own answers through Host.ask where possible, so the checks follow
 * the served data. Tests that depend on the channel selection set it first.
 */
package se.belralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import common.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.functions.Action1;
import se.belralio.api.article.BlogStore;
import se.belralio.api.json.CategoryStore;
import se.belralio.api.schedule.ScheduleStore;
import se.belralio.api.timetable.TimeTableStore;
import se.renreno.FavoriteList;
import se.renreno.FavoriteStore;
import se.torranor.ConfigData;
import se.torranor.ConfigStore;
import se.valreria.Host;
import se.valreria.app.DeviceInfo;
import se.valreria.app.category.Category;
import se.valreria.app.channel.Channel;
import se.valreria.core.App;
import se.valreria.model.ChannelProgram;
import se.valreria.model.FullProgram;
import se.valreria.v2.model.BlogItem;

/** The stores as the screens reach them, through App.getService, against the listings stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    /**
     * The application Robolectric runs is cast to App, whose getService hands out the stores.
     */
    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The first value the observable delivers on the main thread. */
    private static <T> T first(Observable<T> observable) {
        // Only the first value is kept: compareAndSet from null ignores later values, and a null
        // value would never end the wait.
        final AtomicReference<T> value = new AtomicReference<>();
        observable.subscribe(new Action1<T>() {
            @Override
            public void call(T t) {
                value.compareAndSet(null, t);
            }
        });
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.get() != null;
            }
        });
        return value.get();
    }

    /** The first non-empty list a subject-backed store delivers. */
    private static <T> ArrayList<T> firstNonEmpty(final List<ArrayList<T>> seen) {
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the latest delivered list is non-empty and returns that latest list,
                // so an empty delivery before it is skipped.
                return !seen.isEmpty() && !seen.get(seen.size() - 1).isEmpty();
            }
        });
        return seen.get(seen.size() - 1);
    }

    /**
     * Every list the store delivers is appended, empty ones included.
     */
    private static <T> Action1<ArrayList<T>> into(final List<ArrayList<T>> seen) {
        return new Action1<ArrayList<T>>() {
            @Override
            public void call(ArrayList<T> list) {
                seen.add(list);
            }
        };
    }

    @Test
    public void channelSelectionIsKeptInPreferencesInItsOrder() throws Exception {
        ChannelStore store = app().getService(ChannelStore.class);
        // The first 16 characters cover the first eight ids of the default selection; the rest of
        // the default is not checked.
        assertEquals("1,2,3,4,6,7,13,9", store.joinMyChannelIds(",").substring(0, 16));

        // Worked order: setting 9,1,4 and then removing 1 leaves 9,4. Adding 2 then appends it,
        // giving 9,4,2, stored as text under "channel_ids" in the "setting_channels" preferences.
        store.setChannelIds(Arrays.asList(9, 1, 4));
        store.removeChannel(new Channel(1, "Ettan"));
        store.addChannel(new Channel(2, "Tvåan"));
        assertEquals("9,4,2", DeviceInfo.getPreferences("setting_channels").getString("channel_ids", null));

        // Sorted channels follow the selection order, not the ids.
        List<Channel> sorted = first(store.getSortedChannels());
        assertEquals(Arrays.asList(9, 4, 2), Arrays.asList(sorted.get(0).getId(), sorted.get(1).getId(), sorted.get(2).getId()));
        // The full channel list has as many entries as the server's config/getChannels answer.
        assertEquals(Host.ask("config/getChannels").getAsJsonArray("channels").size(), first(store.getAllChannels()).size());
        // The channels of package "12" match the server's answer for that package in number.
        List<Channel> pack = first(store.fetchChannels("12"));
        assertEquals(Host.ask("config/getChannelsByPackage/12").getAsJsonArray("channelsbypackage").size(), pack.size());
        // The same channels fetched again are the same keys of a set.
        assertTrue(new HashSet<>(pack).containsAll(first(store.fetchChannels("12"))));
    }

    /**
     * Sets the selection to channels 1, 2 and 3 first; the timetable count of three below depends
     * on it.
     */
    @Test
    public void schedulesAndTimetablesFollowTheRequest() {
        ((ChannelStore) app().getService(ChannelStore.class)).setChannelIds(Arrays.asList(1, 2, 3));
        ScheduleStore schedule = app().getService(ScheduleStore.class);
        // Today's date in the form the stores take as a request parameter.
        String today = TimeUtils.currentDateParam();

        ArrayList<FullProgram> day = first(schedule.getChannelPrograms(2, today));
        assertFalse(day.isEmpty());
        // The day's programs belong to the requested channel.
        assertEquals(2, day.get(0).getChannel().getId());
        // An unknown channel is an error at the server: the store gives an empty list.
        assertTrue(first(schedule.getChannelPrograms(777, today)).isEmpty());

        // Category 100 gives programs whose category is "film".
        ArrayList<FullProgram> films = first(schedule.getCategoryPrograms(100, today));
        assertFalse(films.isEmpty());
        for (FullProgram film : films) {
            assertEquals("film", film.getCategory());
        }
        // The top list starts with the cached list, then the server's answer.
        ArrayList<FullProgram> top = first(schedule.getTopList(today, false).skip(1));
        // Only the ends are compared: the first entry has at least as many votes as the last.
        assertTrue(top.get(0).getVotes() >= top.get(top.size() - 1).getVotes());

        TimeTableStore timetable = app().getService(TimeTableStore.class);
        List<ArrayList<ChannelProgram>> now = new ArrayList<>();
        timetable.subscribeNow(into(now));
        ArrayList<ChannelProgram> airing = firstNonEmpty(now);
        // Three entries, one for each channel selected at the start.
        assertEquals(3, airing.size());
        long time = System.currentTimeMillis();
        // The first program of the first channel is airing now: it started at or before now and
        // ends after now.
        assertTrue(airing.get(0).getPrograms().get(0).getStartTime() <= time);
        assertTrue(airing.get(0).getPrograms().get(0).getEndTime() > time);

        List<ArrayList<ChannelProgram>> night = new ArrayList<>();
        timetable.subscribeNight(into(night));
        ArrayList<ChannelProgram> tonight = firstNonEmpty(night);
        // The second channel's night list holds five programs, and the second of them starts later
        // than "20:00" when compared as formatted text.
        assertEquals(5, tonight.get(1).getPrograms().size());
        assertTrue(TimeUtils.formatTime(new java.util.Date(tonight.get(1).getPrograms().get(1).getStartTime())).compareTo("20:00") > 0);
    }

    /**
     * Sets the selection to channels 1 to 4 first.
     */
    @Test
    public void favouritesVotesAndRegistrationReachTheServer() {
        ((ChannelStore) app().getService(ChannelStore.class)).setChannelIds(Arrays.asList(1, 2, 3, 4));
        FavoriteStore favorites = app().getService(FavoriteStore.class);
        // Favourites are toggled by title, so Kustpolisen, toggled twice, ends unset and one title
        // remains stored.
        favorites.toggleFavorite("Rapport");
        favorites.toggleFavorite("Kustpolisen");
        favorites.toggleFavorite("Kustpolisen");
        assertTrue(favorites.isFavorite("Rapport"));
        assertEquals(1, DeviceInfo.getPreferences("setting_favorites").getStringSet("favorites_ids", null).size());

        // The fetched favourites are all programs with the one saved title.
        FavoriteList list = first(favorites.fetchFavorites());
        assertFalse(list.getPrograms().isEmpty());
        for (FullProgram program : list.getPrograms()) {
            assertEquals("Rapport", program.getTitle());
        }

        // Registering the device and voting both deliver true, and the vote is then counted once
        // for that program on the server side.
        assertTrue(first(favorites.registerDevice()));
        int pid = list.getPrograms().get(0).getId();
        assertTrue(first(favorites.vote(pid)));
        assertEquals(Integer.valueOf(1), Host.listings.votes.get(pid));
    }

    /**
     * Config, categories and blog are each compared with what the server serves for the same
     * request.
     */
    @Test
    public void configCategoriesAndBlogComeFromTheServer() throws Exception {
        ConfigData config = first(((ConfigStore) app().getService(ConfigStore.class)).getConfig());
        JsonObject served = Host.ask("config/getSuppliers");
        assertEquals(served.getAsJsonArray("categories").size(), config.getCategories().size());
        assertEquals(served.getAsJsonArray("suppliers").size(), config.getSuppliers().size());
        // Packages are compared for the first supplier only.
        assertEquals(served.getAsJsonArray("suppliers").get(0).getAsJsonObject().getAsJsonArray("packages").size(),
                config.getSuppliers().get(0).getPackages().size());

        List<ArrayList<Category>> categories = new ArrayList<>();
        ((CategoryStore) app().getService(CategoryStore.class)).subscribe(into(categories));
        // The first category's name matches the server's first category.
        assertEquals(Host.ask("config/getCategories").getAsJsonArray("categories").get(0).getAsJsonObject().get("name").getAsString(),
                firstNonEmpty(categories).get(0).getName());

        List<ArrayList<BlogItem>> posts = new ArrayList<>();
        ((BlogStore) app().getService(BlogStore.class)).subscribe(into(posts));
        BlogItem post = firstNonEmpty(posts).get(0);
        assertEquals("Höstens nya serier", post.title);
        // Blog image URLs come back starting with the listings service's web base URL.
        assertTrue(post.imageUrl.startsWith(Host.listings.webBaseUrl()));
    }
}
