package se.valreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void opensWithItsDrawerAndTheGuidesFourTabs() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(main.findViewById(R.id.drawer_layout));
        assertNotNull(((DrawerLayout) main.findViewById(R.id.drawer_layout)).findViewById(R.id.nav_view));
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        assertEquals(4, tabs.getTabCount());
    }
}
