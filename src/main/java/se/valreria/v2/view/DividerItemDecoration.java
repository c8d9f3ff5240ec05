package se.valreria.v2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import se.valreria.R;
import se.valreria.app.DeviceInfo;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DividerItemDecoration(Context context) {
        // API 21 and later load divider_blog through Context. Older versions load the plain
        // divider through Resources.
        if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            this.divider = context.getDrawable(R.drawable.divider_blog);
        } else {
            this.divider = context.getResources().getDrawable(R.drawable.divider);
        }
    }

    // Draws the divider just below each child, across the padded width
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // e.g. a child bottom of 300, a margin of 8 and an intrinsic height of 2 draw from 308
            // to 310. No item offsets are added, so only the bottomMargin keeps the divider clear
            // of the next row.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }
}
