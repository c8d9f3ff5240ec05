/*
 * Drives Main's navigation drawer after Host.launch. Content items replace the fragment in
 * main_frame and mark only their own item selected, and Back undoes those replacements in reverse
 * order. The outward items start activities whose intents are read from the shadow one at a time.
 * The mail item's result depends on whether the package manager knows an activity for the mail
 * intent.
 */
package se.valreria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import se.valreria.v2.view.BlogFragment;
import se.valreria.view.config.MyChannelsFragment;
import se.valreria.views.MainFragment;

/** Main's drawer (A2): the content items swap screens, Back walks back, mail and links go out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    /**
     * The click posts work to the main looper; idling it lets the fragment change finish before
     * any check.
     */
    private static void tap(Main main, int item) {
        main.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks the screen in main_frame and that, of the three content items, exactly the given one
     * is selected.
     */
    private static void assertShows(Main main, Class<?> screen, int item) {
        assertTrue(screen.isInstance(main.getFragmentManager().findFragmentById(R.id.main_frame)));
        for (int id : new int[]{R.id.menu_item_guide, R.id.menu_item_blog, R.id.menu_item_settings}) {
            assertEquals(id == item, main.findViewById(id).isSelected());
        }
    }

    private static Intent next(Main main) {
        // Takes the next started activity off the shadow's queue, so each call sees a new intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerItemsSwapScreensBackReturnsAndMailAndLinksGoOut() throws Exception {
        Main main = Host.launch();
        assertShows(main, MainFragment.class, R.id.menu_item_guide);

        tap(main, R.id.menu_item_blog);
        assertShows(main, BlogFragment.class, R.id.menu_item_blog);
        tap(main, R.id.menu_item_settings);
        assertShows(main, MyChannelsFragment.class, R.id.menu_item_settings);
        // Back returns to the previous content screen and its item, not out of Main.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertShows(main, BlogFragment.class, R.id.menu_item_blog);
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertShows(main, MainFragment.class, R.id.menu_item_guide);

        // No mail app: the information page.
        tap(main, R.id.menu_item_support);
        // With no activity for the mail intent, the support item opens the information page as a
        // view intent.
        Intent page = next(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.tvguide.example/information", page.getDataString());
        // With a mail app: a chooser of mail apps for the editors' address.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // A SEND filter for message/rfc822 on a registered activity makes the mail lookup find one
        // app.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataType("message/rfc822");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        tap(main, R.id.menu_item_contact);
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the compose intent in EXTRA_INTENT, addressed to the editors.
        Intent compose = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"redaktionen@tvguide.example"}, compose.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(main, R.id.menu_item_fb);
        // The social items each start a view of a fixed URI.
        assertEquals("http://www.facebook.com/TvGuideApp", next(main).getDataString());
        tap(main, R.id.menu_item_twitter);
        assertEquals("twitter://user?user_id=12345678", next(main).getDataString());
    }

    @Test
    public void dateButtonTogglesTheDateBar() {
        Main main = Host.launch();
        View dateBar = main.findViewById(R.id.datebar);
        // The date button is found in the toolbar by its label text.
        View dateButton = Host.withText(main.findViewById(R.id.toolbar), main.getString(R.string.action_date));

        assertEquals(View.GONE, dateBar.getVisibility());
        dateButton.performClick();
        assertEquals(View.VISIBLE, dateBar.getVisibility());
        dateButton.performClick();
        // isShown is false for both GONE and INVISIBLE, so either state satisfies the second
        // toggle.
        assertFalse(dateBar.isShown());
    }
}
