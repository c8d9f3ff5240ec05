/*
 * Shows URLs in a custom tab. Setting the state listener binds the custom tabs service for the
 * package found by CustomTabsHelper. When the connection arrives through ConnectionWatcher, the
 * client is kept and warmed up, and the listener is told the browser is ready. A session is
 * created lazily from the client and carries NavigationCallback, which turns tab events into
 * shown, dismissed and page-load callbacks. close() unbinds the service and drops the client and
 * session.
 */
package com.bellemex.internal.browser;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;

import java.util.List;

public class CustomTabsBrowser extends BrowserBase implements UrlPrefetcher, ConnectionListener {

    private CustomTabsClient client;
    private CustomTabsSession session;
    /**
     * Kept so that unbindService passes the same connection object that was bound.
     */
    private CustomTabsServiceConnection connection;

    private String packageName;
    private Context context;

    public CustomTabsBrowser(Context context) {
        this.context = context;
    }

    private void bindService() {
        // Binds only while no client is held; the package name is looked up once and then reused.
        if (client == null) {
            if (TextUtils.isEmpty(packageName)) {
                packageName = CustomTabsHelper.findPackageName(context);
            }
            connection = new ConnectionWatcher(this);
            // Initiate a connection to the Chrome Custom Tabs Service. The ServiceConnection object
            // will receive a callback once the connection is ready.
            boolean ok = CustomTabsClient.bindCustomTabsService(context, packageName, connection);

            // Report a failed binding to the listener.
            if (!ok) {
                BrowserException exception =
                        new BrowserException(BrowserException.ErrorCode.INITIALIZATION_ERROR);
                exception.setDetail("Unable to connect to Chrome Custom Tab service");
                // Reported synchronously from setListener, which stores the listener through
                // super.setListener before binding, so the listener is already set here.
                listener.onBrowserError(exception);
            }
        }
    }

    /**
     * Returns null while no client is held and discards any old session then, so after a reconnect
     * the next call creates a fresh session from the new client.
     */
    private CustomTabsSession getSession() {
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(new NavigationCallback());
        }
        return session;
    }

    private void unbindService() {
        // Does nothing when no client is held, for example after onDisconnected has cleared it.
        if (client != null) {
            context.unbindService(connection);
            client = null;
            session = null;
        }
    }

    @Override
    public void close() {
        unbindService();
    }

    @Override
    public void onConnected(CustomTabsClient client) {
        this.client = client;
        // Call the warmup function to speed up the loading time.
        client.warmup(0L);

        // Only reached after binding, which starts only from setListener, so the listener is
        // already set.
        listener.onBrowserReady();
    }

    @Override
    public void setListener(BrowserStateListener listener) {
        super.setListener(listener);
        // Binding starts here, so this browser becomes ready only after a state listener is set.
        bindService();
    }

    @Override
    public void launchUrl(String url) {
        this.url = url;
        // With no connected client, getSession() gives the builder a null session, and tab events
        // then have no callback to reach; the context is cast to Activity to launch.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(getSession()).build();
        customTabsIntent.launchUrl((Activity) context, Uri.parse(url));
    }

    @Override
    public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        // Prefetching needs a connected client; without one the call reports false.
        if (client != null) {
            return getSession().mayLaunchUrl(url, extras, otherLikelyBundles);
        }
        return false;
    }

    @Override
    public void onDisconnected() {
        // The session is kept, but the next getSession() call discards it because client is null.
        client = null;
    }

    private class NavigationCallback extends CustomTabsCallback {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            // Shown and hidden always go to the state listener; the four page-load events go out
            // only when a navigation listener is set, and any other code is ignored.
            if (navigationEvent == TAB_SHOWN) {
                listener.onBrowserShown();
            } else if (navigationEvent == TAB_HIDDEN) {
                listener.onBrowserDismissed();
            } else if (navigationListener == null) {
                // Page-load events go nowhere while no navigation listener is set.
            } else if (navigationEvent == NAVIGATION_STARTED) {
                navigationListener.onNavigationStarted();
            } else if (navigationEvent == NAVIGATION_FINISHED) {
                navigationListener.onNavigationFinished();
            } else if (navigationEvent == NAVIGATION_FAILED) {
                navigationListener.onNavigationFailed();
            } else if (navigationEvent == NAVIGATION_ABORTED) {
                navigationListener.onNavigationAborted();
            }
        }
    }
}
