package se.valreria.view.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.app.DeviceInfo;
import se.valreria.model.AdItem;
import se.valreria.model.ChannelProgram;
import se.valreria.view.list.ChannelListAdapter;
import se.valreria.views.sub.ChannelActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyChannelsFragmentTest {

    private long downTime;

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    /** A13: drag a handle to reorder, swipe to remove (undo puts it back); the guide follows. */
    @Test
    public void reorderAndRemovalAreSavedAndTheGuideFollowsThem() {
        Main main = Host.launch();
        main.findViewById(R.id.menu_item_settings).performClick();
        Host.settle(100);
        final RecyclerView list = main.getFragmentManager().findFragmentByTag("sort").getView().findViewById(R.id.list);
        Host.await(() -> list.getChildCount() > 0);
        assertTrue(names(list).startsWith("Ettan,Tvåan,Trean,Fyran,"));

        // Ettan's handle is dragged down two and a half rows.
        View handle = list.getChildAt(0).findViewById(R.id.reorder);
        float x = list.getChildAt(0).getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = list.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        drag(list, x, y, 0, 2.5f * list.getChildAt(0).getHeight());
        assertTrue(names(list).startsWith("Tvåan,Trean,Ettan,Fyran,"));

        // Trean is swiped away; the Snackbar's undo puts it back, and a second swipe removes it.
        drag(list, 20, list.getChildAt(1).getTop() + 20, 0.8f * list.getWidth(), 0);
        assertTrue(names(list).startsWith("Tvåan,Ettan,Fyran,"));
        assertTrue(Host.screenText(main).endsWith("\nDu tog bort Trean\nÅngra\n"));
        Host.withText(main.getWindow().getDecorView(), "Ångra").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(names(list).startsWith("Tvåan,Trean,Ettan,Fyran,"));
        drag(list, 20, list.getChildAt(1).getTop() + 20, 0.8f * list.getWidth(), 0);
        assertTrue(names(list).startsWith("Tvåan,Ettan,Fyran,"));

        // Back in the guide: the selection is saved, "Just nu" lists the channels in the new order
        // without Trean, and a channel opened from it pages through them in the same order.
        main.onBackPressed();
        Host.settle(100);
        assertTrue(DeviceInfo.getPreferences("setting_channels").getString("channel_ids", "").startsWith("2,1,4,6,"));
        final RecyclerView now = Host.view(main.getWindow().getDecorView(), RecyclerView.class, ChannelListAdapter.class);
        Host.await(() -> now.getChildCount() > 1);
        Host.await(() -> ids((ChannelListAdapter) now.getAdapter()).startsWith("2,1,4,6,"));
        assertEquals(-1, ids((ChannelListAdapter) now.getAdapter()).indexOf(",3,"));
        Intent open = null;
        for (int i = 0; open == null && i < now.getChildCount(); i++) {
            now.getChildAt(i).performClick();
            open = shadowOf(main).getNextStartedActivity();
        }
        final TabLayout tabs = Robolectric.buildActivity(ChannelActivity.class, open).setup().get().findViewById(R.id.channel_tabs);
        Host.await(() -> tabs.getTabCount() > 0);
        assertEquals("Tvåan Ettan Fyran", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(DeviceInfo.getPreferences("setting_channels").getString("channel_ids", "").split(",").length, tabs.getTabCount());
    }

    /** Touches down at (x, y), moves by (dx, dy) in steps, lifts, and lets the animations end. */
    private void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + i * dx / 20, y + i * dy / 20);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        downTime = action == MotionEvent.ACTION_DOWN ? time : downTime;
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The names on the list's rows, from its top. */
    private static String names(RecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText()).append(',');
        }
        return names.toString();
    }

    /** The channel ids of the list's rows, ad rows left out, each followed by a comma. */
    private static String ids(ChannelListAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!(adapter.getItem(i) instanceof AdItem)) {
                ids.append(((ChannelProgram) adapter.getItem(i)).getId()).append(',');
            }
        }
        return ids.toString();
    }
}
