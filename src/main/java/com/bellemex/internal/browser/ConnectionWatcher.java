/*
 * Forwards the connect and disconnect callbacks of the custom tabs service to a listener held
 * through a weak reference, so the connection does not keep that listener reachable. Once the
 * listener has been collected, the callbacks are dropped.
 */
package com.bellemex.internal.browser;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Connection monitor for the custom tabs service. The listener is only held weakly.
 */
public class ConnectionWatcher extends CustomTabsServiceConnection {
    private WeakReference<ConnectionListener> listenerRef;

    public ConnectionWatcher(ConnectionListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        // The referent may already be gone, so each callback reads it once and checks for null
        // before forwarding.
        ConnectionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ConnectionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onDisconnected();
        }
    }
}
