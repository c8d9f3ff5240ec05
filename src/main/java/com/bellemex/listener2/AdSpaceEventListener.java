/*
 * Callbacks for geometry changes of an ad space. Each one receives the ad space together with its
 * new size, its position and bounds, or its offsets within the parent. Readiness and direction
 * changes also carry a ViewPosition with the maximum width and height.
 */
package com.bellemex.listener2;

import com.bellemex.AdSpace;
import com.bellemex.adspace.model.ViewPosition;

public interface AdSpaceEventListener {

    void onAdSpaceSizeChanged(AdSpace adSpace, int newWidth, int newHeight);

    void onAdSpacePositionChanged(AdSpace adSpace, int newX, int newY, int newWidth, int newHeight);

    void onAdSpaceReady(AdSpace adSpace, ViewPosition viewPosition, int maxWidth, int maxHeight);

    void onAdSpaceDirectionChanged(AdSpace adSpace, ViewPosition viewPosition, int maxWidth, int maxHeight);

    void onAdSpaceMoved(AdSpace adSpace, int offsetX, int offsetY, int parentWidth, int parentHeight);

    void onAdSpaceResized(AdSpace adSpace, int adSpaceLeft, int adSpaceTop, int adSpaceWidth, int adSpaceHeight);

    void onAdSpaceCollapsed(AdSpace adSpace, int adSpaceLeft, int adSpaceTop, int adSpaceWidth, int adSpaceHeight);
}
