/*
 * Drives the add-channels flow through Robolectric, from the guide's settings to each sub-screen,
 * checking both the shown text and the channel store's selected ids. The helpers keep the order
 * each step needs. click performs an item click and advances the main looper. open takes the
 * intent the launching activity started, checks its class and builds it. list reaches the ListView
 * of the fragment in R.id.container. A second test checks that check marks follow the chosen
 * packages, not the reused rows, while a list longer than the screen is scrolled.
 */
package se.valreria.view.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import se.belralio.ChannelStore;
import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.app.config.Package;
import se.valreria.app.config.Supplier;
import se.valreria.core.App;
import se.valreria.view.config.channels.ChooseChannelsActivity;
import se.valreria.view.config.supplier.ChoosePackageActivity;
import se.valreria.view.loading.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AddChannelsActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    /** A14: all channels, by category and a supplier's packages change the selection. */
    @Test
    public void channelsAreChosenOneByOneByCategoryAndByPackage() {
        Main main = Host.launch();
        List<Integer> selected = ((ChannelStore) ((App) RuntimeEnvironment.getApplication()).getService(ChannelStore.class)).getSelectedIds();
        main.findViewById(R.id.menu_item_settings).performClick();
        Host.settle(100);
        main.findViewById(R.id.channels_add).performClick();
        Activity add = open(AddChannelsActivity.class, main);
        ListView entries = list(add);
        // Six children are the entry rows; the expected text has one more line, the screen's
        // title.
        Host.await(() -> entries.getChildCount() == 6);
        assertEquals("Lägg till kanaler\nAlla kanaler A-Ö\nLägg till kanal efter kategori\nKanalpaket\nKabelbolaget\nParabolen\nFibernätet\n",
                Host.screenText(add));

        // All channels: Ettan (selected) is deselected and Femman selected, each in the store at once.
        click(entries, 0);
        Activity all = open(ChooseChannelsActivity.class, add);
        ListView channels = list(all);
        // getCount counts adapter items rather than laid-out rows, so the wait holds once all 40
        // channels have loaded.
        Host.await(() -> channels.getCount() == 40);
        assertTrue(Host.screenText(all).startsWith("Alla kanaler A-Ö\nBarnkanalen\nDokumentär\n"));
        // getPositionForView turns the row found by its text into a list position, so the click
        // does not depend on where the channel sorts.
        click(channels, channels.getPositionForView(Host.withText(channels, "Ettan")));
        click(channels, channels.getPositionForView(Host.withText(channels, "Femman")));
        // The test expects Ettan to have id 1 and Femman id 5 in the store, each flipped by its
        // click.
        assertFalse(selected.contains(1));
        assertTrue(selected.contains(5));
        // check returns the drawable resource the row's check image was created from: radio for
        // not selected, radio_selected for selected.
        assertEquals(R.drawable.radio, check(Host.withText(channels, "Ettan")));
        assertEquals(R.drawable.radio_selected, check(Host.withText(channels, "Femman")));

        // By category: a category lists its channels.
        click(entries, 1);
        Activity categories = open(AddChannelsByCategoryActivity.class, add);
        Host.await(() -> list(categories).getChildCount() == 6);
        ListView categoryList = list(categories);
        click(categoryList, categoryList.getPositionForView(Host.withText(categoryList, "Barn")));
        Activity category = open(ChooseChannelsActivity.class, categories);
        Host.await(() -> list(category).getChildCount() > 0);
        assertEquals("Barn\nBarnkanalen\n", Host.screenText(category));

        // A supplier's package: saving adds its channels behind the loading dialog.
        click(entries, entries.getPositionForView(Host.withText(entries, "Kabelbolaget")));
        Activity packages = open(ChoosePackageActivity.class, add);
        ListView packageList = list(packages);
        assertEquals("Kabelbolaget\nBas\nSport\nFilm & Serier\n", Host.screenText(packages));
        click(packageList, packageList.getPositionForView(Host.withText(packageList, "Sport")));
        packages.findViewById(R.id.save_button).performClick();
        // Idling the main looper lets the loading dialog fragment be shown before its dialog is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(Host.fragment(packages, LoadingDialog.class).getDialog().isShowing());
        // The package screen finishes once saving is done; only then are the package's channel ids
        // expected in the selection.
        Host.await(packages::isFinishing);
        assertTrue(selected.containsAll(Arrays.asList(938258, 24, 25, 26, 27, 28)));
    }

    /** A14: in a package list longer than the screen, the check marks stay on the chosen packages as rows are reused. */
    @Test
    @Config(qualifiers = "h400dp")
    public void checkMarksStayOnTheChosenPackagesWhileScrolling() {
        ArrayList<Package> offered = new ArrayList<>();
        // Twelve packages are more than a 400dp screen lays out at once, so scrolling must reuse
        // rows.
        for (int i = 1; i <= 12; i++) {
            offered.add(new Package(i, "Paket " + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePackageActivity.class)
                .putExtra("supplier", new Supplier(1, "Kabelbolaget", offered));
        ListView packages = list(Robolectric.buildActivity(ChoosePackageActivity.class, intent).setup().get());
        // Only Paket 1, at position 0, is chosen.
        click(packages, 0);
        int rows = packages.getChildCount();
        // Scrolling by half the laid-out rows' height moves position 0 off the top; for example, 8
        // rows of 50px scroll 200px.
        packages.scrollListBy(packages.getChildAt(0).getHeight() * rows / 2);
        ShadowLooper.idleMainLooper();
        assertTrue(packages.getFirstVisiblePosition() > 0);
        // Every package in view must be unchosen, so a reused row may not keep Paket 1's mark; the
        // bound 11 is the last package index.
        for (int p = packages.getFirstVisiblePosition(); p <= Math.min(packages.getLastVisiblePosition(), 11); p++) {
            assertEquals(R.drawable.radio, check(Host.withText(packages, "Paket " + (p + 1))));
        }
        // Back at the top, Paket 1 is bound again, and its mark must come from the selection
        // rather than from the row.
        packages.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.radio_selected, check(Host.withText(packages, "Paket 1")));
    }

    private static int check(View row) {
        // The view found by its text sits inside the row layout, so its parent holds the check
        // image.
        return shadowOf(((ImageView) ((View) row.getParent()).findViewById(R.id.check)).getDrawable()).getCreatedFromResId();
    }

    private static Activity open(Class<? extends Activity> type, Activity from) {
        // Each call consumes the next started intent, so the opens must follow the clicks in the
        // same order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(50);
        return activity;
    }

    private static ListView list(Activity activity) {
        // The cast expects a ListFragment in R.id.container on every screen opened here.
        return ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getListView();
    }

    private static void click(ListView list, int position) {
        // getChildAt(position) treats the list position as a child index, which matches only while
        // the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Advancing the looper 100ms lets the work posted by the click run before the next step
        // reads the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
