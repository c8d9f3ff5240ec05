/*
 * A ViewPager that stops claiming touches that land on an ad view inside it, so the ad can take
 * taps while the rest of the pager still swipes. Whether that check runs depends on BooleanHolder
 * events from the default EventBus. The pager subscribes while attached to a window and
 * unsubscribes on detach, and onEvent stores the latest value in adVisible for
 * onInterceptTouchEvent to read.
 */
package se.valreria.ads;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.bellemex.AdSpace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.valreria.R;
import se.valreria.v2.store.BooleanHolder;

public class AdViewPager extends ViewPager {

    private static final String TAG = AdViewPager.class.getSimpleName();

    private int adViewId;
    /**
     * Holds the last value received through onEvent and is false until the first event, so no
     * touches are handed to the ad before then.
     */
    private boolean adVisible;

    /**
     * Both rects are reused on every touch rather than allocated per event.
     */
    private Rect adRect = new Rect();
    private Rect pagerRect = new Rect();

    public AdViewPager(Context context) {
        super(context);
        initAdViewId();
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdViewId();
    }

    private void initAdViewId() {
        adViewId = R.id.ad;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow");
        // Registering here and unregistering on detach keeps the bus from holding, and delivering
        // events to, a view that is no longer on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(final BooleanHolder bool) {
        adVisible = bool.getValue();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (adVisible) {
            // findViewById searches only this pager's own subtree, so the pass-through applies
            // only when the ad sits inside the pager; if it is not found, normal paging
            // interception runs.
            AdSpace adSpace = (AdSpace) findViewById(adViewId);
            if (adSpace != null) {
                getGlobalVisibleRect(pagerRect);
                adSpace.getGlobalVisibleRect(adRect);
                // Moves the ad's top into pager-local coordinates to match event.getY(); e.g.
                // pager top 100 and ad 400..500 give top 300 and height 100, so y in (300, 400]
                // goes to the ad.
                final int top = adRect.top - pagerRect.top;
                final int height = adRect.bottom - adRect.top;
                // Let touches on the ad reach the ad instead of paging
                if (event.getY() > top && event.getY() <= top + height) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
