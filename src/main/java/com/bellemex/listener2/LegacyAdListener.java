/*
 * Deprecated callbacks reporting that an ad space's ad loaded, failed or closed, each with its
 * media type.
 */
package com.bellemex.listener2;

import com.bellemex.AdSpace;
import com.bellemex.adspace.model.MediaType;

@Deprecated
public interface LegacyAdListener {

    @Deprecated
    public abstract void onLegacyAdLoaded(AdSpace adSpace, MediaType mediaType);

    @Deprecated
    public abstract void onLegacyAdFailed(AdSpace adSpace, MediaType mediaType);

    @Deprecated
    public abstract void onLegacyAdClosed(AdSpace adSpace, MediaType mediaType);
}
