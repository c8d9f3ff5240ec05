/*
 * Callbacks for MRAID size changes. Collapse and expand also pass the view position.
 */
package com.bellemex.internal.interfaces;

import com.bellemex.adspace.model.ViewPosition;

public interface WSMraidActionListener {

	void onCollapsed(ViewPosition viewPosition, int width, int height);

	void onExpanded(ViewPosition viewPosition, int width, int height);

	void onResized(int width, int height);

}
