/*
 * Receives the custom tabs client on connect and a notice on disconnect.
 */
package com.bellemex.internal.browser;

import android.support.customtabs.CustomTabsClient;

public interface ConnectionListener {
    void onConnected(CustomTabsClient customTabsClient);

    void onDisconnected();
}
