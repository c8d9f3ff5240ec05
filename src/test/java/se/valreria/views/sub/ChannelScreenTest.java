package se.valreria.views.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellemex.AdSpace;
import com.google.gson.JsonElement;

import common.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.view.programlist.ChannelTimetableFragment;

/** The channel screen (A7), opened from a row of the guide's "now" tab. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreenTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void opensOnTheTappedChannelWithItsRemainingProgramsAndAnAdRow() throws Exception {
        Host.midday();
        Main main = Host.launch();
        final RecyclerView now = Host.fragment(main, ChannelTimetableFragment.class).getView().findViewById(R.id.recycler_view);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring more than two children, with an ad view in the first, keeps the click
                // below from landing before the ad row and the first channel are laid out.
                return now.getChildCount() > 2 && now.getChildAt(0).findViewById(R.id.ad) != null;
            }
        });
        // Row 2, below the ad row and the first channel, is the second channel: Tvåan (id 2).
        now.getChildAt(2).performClick();
        // Under Robolectric the click only records the started intent, so the activity is built
        // from it; setup runs it through create, start and resume so its views exist.
        ChannelActivity screen = Robolectric.buildActivity(ChannelActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        final TabLayout tabs = screen.findViewById(R.id.channel_tabs);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() > 0;
            }
        });
        assertTrue(Host.text(screen.findViewById(R.id.toolbar)).contains(screen.getString(R.string.title_activity_channels)));
        assertEquals(28, tabs.getTabCount());
        assertEquals("Tvåan", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager's view id plus
        // the item id, so this fetches the page with item id 2.
        Fragment page = screen.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2");
        final RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 3;
            }
        });
        List<String> remaining = new ArrayList<>();
        for (JsonElement program : Host.ask("epg/getList/" + TimeUtils.currentDateParam() + "/2").getAsJsonArray("list")
                .get(0).getAsJsonObject().getAsJsonArray("programs")) {
            // ts_end is in seconds and is multiplied by 1000 to compare with the clock in
            // milliseconds; a ts_end of 1000 becomes 1000000 and stays in the list while the clock
            // reads less than that.
            if (program.getAsJsonObject().get("ts_end").getAsLong() * 1000 > System.currentTimeMillis()) {
                remaining.add(program.getAsJsonObject().get("title").getAsString());
            }
        }
        // The "show all" header, then the programs not yet ended, without channel logos.
        assertEquals(screen.getString(R.string.listheader_show_all), ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // Row 0 is the header, so list row i shows remaining entry i - 1.
        for (int i = 1; i <= 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(remaining.get(i - 1), ((TextView) row.findViewById(R.id.title).findViewById(R.id.text)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        }
        // The ad row stands before the fourth of them.
        list.scrollToPosition(5);
        // The scroll makes positions 4 and 5 laid out, since findViewHolderForAdapterPosition
        // gives null for a position without a view; position 4 follows the header and three
        // programmes, so the programme after the ad is remaining entry 3.
        Host.settle(100);
        assertTrue(list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ad) instanceof AdSpace);
        assertEquals(remaining.get(3), ((TextView) list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.title).findViewById(R.id.text)).getText().toString());
    }
}
