package se.valreria.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

import se.belralio.ChannelStore;
import se.valreria.Host;
import se.valreria.R;
import se.valreria.core.App;

/** EpisodeListActivity (A18), opened by its intent, shows the category's programs. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void showsTheProgramsOfTheCategoryItIsOpenedWith() throws Exception {
        Host.launch();
        // The same 101 ends the request path below, so the extra and the path must change
        // together.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodeListActivity.class).putExtra("singlelistactivity_argument_id", 101);
        EpisodeListActivity screen = Robolectric.buildActivity(EpisodeListActivity.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recycler_view);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child 0 is the header, so more than one child means at least one program row has
                // been bound beneath it.
                return list.getChildCount() > 1;
            }
        });

        String ids = ((ChannelStore) ((App) RuntimeEnvironment.getApplication()).getService(ChannelStore.class)).joinMyChannelIds(",");
        List<String> sport = new ArrayList<>();
        for (JsonElement program : Host.ask("epg/getCategoryList/" + TimeUtils.currentDateParam() + "/" + ids + "/101").getAsJsonArray("categorylist")) {
            // ts_end is in seconds and is multiplied by 1000 to compare it with the millisecond
            // clock; a ts_end of 5000 becomes 5000000 ms.
            if (program.getAsJsonObject().get("ts_end").getAsLong() * 1000 > System.currentTimeMillis()) {
                sport.add(program.getAsJsonObject().get("title").getAsString());
            }
        }
        assertEquals(screen.getString(R.string.listheader_show_all), ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // Row i shows the program at index i-1 because the header takes row 0, and only laid-out
        // children are compared.
        for (int i = 1; i < list.getChildCount(); i++) {
            assertEquals(sport.get(i - 1), ((TextView) list.getChildAt(i).findViewById(R.id.title).findViewById(R.id.text)).getText().toString());
        }
    }
}
