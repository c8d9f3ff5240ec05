/*
 * Callbacks for when an ad space is shown or hidden.
 */
package com.bellemex.listener2;

import com.bellemex.AdSpace;

public interface AdSpaceVisibilityListener {

    void onAdSpaceShown(AdSpace adSpace);

    void onAdSpaceHidden(AdSpace adSpace);
}
