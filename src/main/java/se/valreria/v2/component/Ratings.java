package se.valreria.v2.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows only the left part of its image, in proportion to the rating out of 5.
 */
public class Ratings extends ImageView {

    private float ratingRatio = 0f;
    private Rect clipRect = new Rect(0,0,0,0);

    public Ratings(Context context) {
        super(context);
    }

    public Ratings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Ratings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateClip() {
        // e.g. a width of 200 px and a rating of 3 give a ratio of 0.6, so the clip ends at 120
        // px. The cast truncates.
        clipRect.right = (int) (getMeasuredWidth() * ratingRatio);
        clipRect.bottom = getMeasuredHeight();
        setClipBounds(clipRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The clip depends on the measured width, which is only known here. Until then, any rating
        // is clipped to 0 width.
        updateClip();
    }

    public void setRatingPercent(float percent) {
        // Exactly 4.5 becomes a ratio of 0.91 instead of 0.9. Other values pass unchanged.
        if (percent == 4.5f) {
            percent = 4.5500f;
        }

        // Not clamped: a value above 5 gives a ratio over 1.
        ratingRatio = percent / 5.0f;
        updateClip();
    }
}
