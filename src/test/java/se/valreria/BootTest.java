/*
 * Launches the app through Host.launch and checks the boot path. The booter screen shows its logo
 * and finishes, and the boot work registers the device with the listings server and loads the
 * channel selection. Main then ends with a MainFragment tagged "main".
 */
package se.valreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.belralio.ChannelStore;
import se.renreno.FavoriteStore;
import se.valreria.app.DeviceInfo;
import se.valreria.core.App;
import se.valreria.views.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void launcherPreloadsThenOpensMainWithTheGuide() {
        Main main = Host.launch();
        App app = (App) RuntimeEnvironment.getApplication();

        // Host.booter holds the booter activity the launch went through.
        assertEquals(View.VISIBLE, Host.booter.get().findViewById(R.id.booter_logo).getVisibility());
        assertTrue(Host.booter.get().isFinishing());
        // The boot service registered the device with the listings server, once, and loaded the
        // saved (here the default) channel selection.
        final FavoriteStore favorites = app.getService(FavoriteStore.class);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorites.isDeviceRegistered();
            }
        });
        // The server side recorded this device's id.
        assertTrue(Host.listings.devices.contains(DeviceInfo.getDeviceId()));
        // The count the selection yields when none has been saved.
        assertEquals(28, ((ChannelStore) app.getService(ChannelStore.class)).getSelectedIds().size());
        assertNotNull(main.getFragmentManager().findFragmentByTag("main"));
        assertTrue(main.getFragmentManager().findFragmentByTag("main") instanceof MainFragment);
    }
}
