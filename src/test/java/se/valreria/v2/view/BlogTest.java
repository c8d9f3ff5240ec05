package se.valreria.v2.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;

/** The blog (A15) from the drawer: the stand-in's feed with cover images and dividers; a row opens its post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlogTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void blogListsTheFeedWithCoversAndARowOpensItsPost() {
        Main main = Host.launch();
        main.findViewById(R.id.menu_item_blog).performClick();
        Host.settle(50);
        final RecyclerView list = Host.fragment(main, BlogFragment.class).getView().findViewById(R.id.recycler_view);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands its decoded images to the screen in batches, 200 ms apart, and fades them in.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                return list.getChildCount() > 1 && ((ImageView) list.getChildAt(0).findViewById(R.id.blog_image)).getDrawable() != null;
            }
        });
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        View first = list.getChildAt(0);
        assertEquals("Höstens nya serier\nVi har sett dem alla i förväg.\nkommentarer\n2026-11-02\n", Host.text(first));
        assertEquals("Veckans bästa filmer", Host.text(list.getChildAt(1)).split("\n")[0]);

        Bitmap screen = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(screen));
        ImageView cover = first.findViewById(R.id.blog_image);
        // The first post's cover (a plain red image) fills its image view; its divider lies 8dp below the row.
        assertEquals(0xFFC83C3C, screen.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
        assertEquals(0xFF9AA8BC, screen.getPixel(list.getWidth() / 2, first.getBottom() + ((RecyclerView.LayoutParams) first.getLayoutParams()).bottomMargin));

        first.performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals(Host.listings.webBaseUrl() + "blog/hostens-serier", post.getDataString());
    }
}
