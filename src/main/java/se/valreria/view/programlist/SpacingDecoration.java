/*
 * Adds a fixed gap below every item of a RecyclerView.
 */
package se.valreria.view.programlist;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int extraBottomSpacing;

    public SpacingDecoration(int extraBottomSpacing) {
        this.extraBottomSpacing = extraBottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Added on top of the offsets the base sets. With 16 px, every item gets 16 px below it.
        outRect.bottom += extraBottomSpacing;
    }
}
