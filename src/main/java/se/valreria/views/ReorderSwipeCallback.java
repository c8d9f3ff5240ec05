/*
 * Adapts ItemTouchHelper gestures to an ItemTouchCallback. A long press starts a vertical drag
 * whose moves are passed on as from and to positions, and a horizontal swipe in either direction
 * is passed on as the swiped position. While a swipe is in progress, a red band is painted on the
 * side the row is moving toward.
 */
package se.valreria.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class ReorderSwipeCallback extends ItemTouchHelper.Callback
{
    private final ItemTouchCallback callback;

    public ReorderSwipeCallback(ItemTouchCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // drag up/down, swipe start/end
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Both positions are read from the holders as they stand; returning true tells
        // ItemTouchHelper to treat the move as done.
        callback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        callback.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipe frames get the band; drag frames go straight to the default drawing below.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            Paint p = new Paint();
            p.setColor(0xffAA0000);

            View itemView = viewHolder.itemView;
            float top = itemView.getTop();
            float bottom = itemView.getBottom();
            float left;
            float right;
            // For a right swipe the band starts at the row's left edge and ends at dX.
            if (dX > 0){
                left = itemView.getLeft();
                right = dX;
            } else {
                // For a left swipe, for example dX = -120 on a row whose right edge is 1080, the
                // band spans 960 to 1080.
                left = itemView.getRight() + dX;
                right = itemView.getRight();
            }
            c.drawRect(left, top, right, bottom, p);

        }
        // The default drawing runs on every frame, after the band when one is painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);    }
}
