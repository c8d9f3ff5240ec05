/*
 * Implemented by browsers that can be told in advance which URL will probably be launched.
 */
package com.bellemex.internal.browser;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public interface UrlPrefetcher {
    boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles);
}
