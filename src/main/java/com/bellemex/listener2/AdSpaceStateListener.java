/*
 * Callbacks that follow an ad space through its lifecycle: load start and finish, loading with a
 * media cache state, appearing and appeared, displayed, refreshed, closed and dismissed. Most also
 * carry the ad type, and several carry a flag saying whether the placeholder is modified.
 */
package com.bellemex.listener2;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.adspace.model.MediaCacheState;

public interface AdSpaceStateListener {

    void onAdSpaceLoadStarted(AdSpace adSpace);

    void onAdSpaceDisplayed(AdSpace adSpace, AdResponse.AdType adType);

    void onAdSpaceLoaded(AdSpace adSpace, MediaCacheState state);

    void onAdSpaceAppearing(AdSpace adSpace, boolean modifyPlaceholder, AdResponse.AdType adType);

    void onAdSpaceLoadFinished(AdSpace adSpace);

    void onAdSpaceClosed(AdSpace adSpace, AdResponse.AdType adType);

    void onAdSpaceAppeared(AdSpace adSpace, boolean modifyPlaceholder, AdResponse.AdType adType);

    void onAdSpaceRefreshed(AdSpace adSpace, AdResponse.AdType adType);

    void onAdSpaceRefreshedWithSettings(AdSpace adSpace, boolean modifyPlaceholder, AdResponse.AdType adType);

    void onAdSpaceDismissed(AdSpace adSpace, boolean wasOnLoadCalled, AdResponse.AdType adType);
}
