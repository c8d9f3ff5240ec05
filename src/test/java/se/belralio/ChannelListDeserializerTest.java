/*
 * Checks ChannelListDeserializer, through Gson, on a channel list that mixes two key spellings for
 * id and name.
 */
package se.belralio;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelListDeserializerTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ChannelList.class, new ChannelListDeserializer())
            .create();

    @Test
    public void readsBothKeyFormsAndStopsAtABrokenChannel() {
        // The entries are id/channel, then cid/name, then one with neither, then a valid id/name
        // one. Only the first two come back, so reading stops at the third and the fourth is
        // dropped.
        ChannelList list = gson.fromJson("{\"data\":{\"channelsbypackage\":["
                + "{\"id\":1,\"channel\":\"Ettan\"},{\"cid\":2,\"name\":\"Tvåan\"},{\"x\":3},{\"id\":4,\"name\":\"Fyran\"}]}}",
                ChannelList.class);

        assertEquals(2, list.getChannels().size());
        assertEquals(1, list.getChannels().get(0).getId());
        assertEquals("Tvåan", list.getChannels().get(1).getName());
    }
}
