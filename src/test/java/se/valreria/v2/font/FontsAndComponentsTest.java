package se.valreria.v2.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.valreria.Host;
import se.valreria.Main;
import se.valreria.R;
import se.valreria.ads.AdViewPager;
import se.valreria.view.programlist.ChannelTimetableFragment;
import se.valreria.views.sub.CategoryActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/** Fonts, Text and the guide's AdViewPager (A17) as the app's start shows them. */
@RunWith(RobolectricTestRunner.class)
public class FontsAndComponentsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // This must run before the App is created, because it sets the system properties from
        // which the app and its ad SDK take their hosts.
        Host.startStandIns();
    }

    @Test
    public void textViewsTabsAndTitlesWearTheirFonts() {
        Main main = Host.launch();
        // Each of styles 0 through 5 must resolve to a typeface. The assertSame checks below also
        // need FontCache to hand back the same instance for the same style.
        for (int style = 0; style <= 5; style++) {
            assertNotNull(FontCache.getTypeface(style, main));
        }
        // Text with app:fontStyleId="oswald_regular" (2); the guide's tabs in style 0.
        assertSame(FontCache.getTypeface(2, main), ((TextView) main.findViewById(R.id.menu_item_guide)).getTypeface());
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        assertSame(FontCache.getTypeface(0, main), ((TextView) Host.withText(tabs, main.getString(R.string.tab_title_main))).getTypeface());
        // Screen titles in style 3.
        Intent films = new Intent(main, CategoryActivity.class).putExtra("category_id", 100).putExtra("category_name", "Film");
        // The category screen is built by hand from an explicit intent. Its toolbar title comes
        // back as a Spanned, and the font is carried by a Calligraphy span on it.
        Toolbar toolbar = Robolectric.buildActivity(CategoryActivity.class, films).setup().get().findViewById(R.id.toolbar);
        Spanned title = (Spanned) toolbar.getTitle();
        CalligraphyTypefaceSpan[] spans = title.getSpans(0, title.length(), CalligraphyTypefaceSpan.class);
        TextPaint paint = new TextPaint();
        // The span writes its typeface into the paint, so the paint is how the test reads which
        // font the title wears.
        spans[0].updateDrawState(paint);
        assertEquals("Film", title.toString());
        assertSame(FontCache.getTypeface(3, main), paint.getTypeface());
    }

    /**
     * Sends a down at x 200 and a move 50 ms later at x 100, both at the same y, which makes a
     * 100-pixel leftward drag. It returns whether the pager claims that move. The y is measured
     * from the pager's top.
     */
    private static boolean intercepts(AdViewPager pager, float y) {
        long now = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, y, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
    }

    @Test
    public void guidePagerLeavesSwipesOnTheShownAdToTheAd() {
        Main main = Host.launch();
        final AdViewPager pager = main.findViewById(R.id.main_container);
        // The "now" tab, the one shown, has an ad at its top once its page has loaded.
        final RecyclerView now = Host.fragment(main, ChannelTimetableFragment.class).getView().findViewById(R.id.recycler_view);
        // finishPages is only called once the list has more than two rows. It returns a count only
        // when the first row's ad page is newly reported to its WebViewClient, so polling goes on
        // until that page has loaded and been reported.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return now.getChildCount() > 2 && Host.finishPages(now.getChildAt(0)) > 0;
            }
        });
        // This waits for the ad to be laid out with a real height, so that the rectangles measured
        // below describe it.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.findViewById(R.id.ad).getHeight() > 0;
            }
        });
        Rect pagerRect = new Rect();
        Rect adRect = new Rect();
        pager.getGlobalVisibleRect(pagerRect);
        pager.findViewById(R.id.ad).getGlobalVisibleRect(adRect);

        // For example, with the pager's top at 200 and the ad spanning 200 to 450, the first drag
        // is made at y 125 on the ad and the second at y 300, which is 50 below the ad.
        assertFalse(intercepts(pager, adRect.centerY() - pagerRect.top));
        assertTrue(intercepts(pager, adRect.bottom - pagerRect.top + 50));
    }
}
