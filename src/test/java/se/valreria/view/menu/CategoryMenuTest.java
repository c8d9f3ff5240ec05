package se.valreria.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.valreria.Host;
import se.valreria.Main;
import se.valreria.views.sub.CategoryActivity;
import se.valreria.views.sub.FavoritesActivity;
import se.valreria.views.sub.RemindersActivity;

/** The guide's categories tab (A6): fixed rows, the Genre header and the stand-in's categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoryMenuTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    private static Intent tap(Main main, ListView list, int position) {
        // The position serves as child index, position and id alike, which holds only for rows on
        // screen from the top.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoriesTabListsFixedAndRemoteCategoriesAndOpensTheirScreens() {
        Main main = Host.launch();
        final ListView list = Host.fragment(main, MenuFragment.class).getListView();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than five children means that rows after the five fixed lines, the loaded
                // categories, are present.
                return list.getChildCount() > 5;
            }
        });

        String shown = Host.text(list);
        assertTrue(shown, shown.startsWith("Påminnelser\nFavoriter\nKvällens Bästa Filmer\nNytt på TV\nGenre\nFilm\nSport\n"));
        // Each tap consumes its intent, so every check reads only the screen started by its own
        // tap.
        assertEquals(RemindersActivity.class.getName(), tap(main, list, 0).getComponent().getClassName());
        assertEquals(FavoritesActivity.class.getName(), tap(main, list, 1).getComponent().getClassName());
        // Position 5 is Film, the first row after the Genre header at position 4.
        Intent film = tap(main, list, 5);
        assertEquals(CategoryActivity.class.getName(), film.getComponent().getClassName());
        assertEquals(100, film.getIntExtra("category_id", -1));
        assertEquals("Film", film.getStringExtra("category_name"));
    }
}
