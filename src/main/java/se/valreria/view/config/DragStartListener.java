package se.valreria.view.config;

import android.support.v7.widget.RecyclerView;

// Listen for touch events on ViewHolder items,
// and start a drag if the item is dragged
public interface DragStartListener {
	/**
	 * Called when a view is requesting a start of a drag.
	 *
	 * @param viewHolder The holder of the view to drag.
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
