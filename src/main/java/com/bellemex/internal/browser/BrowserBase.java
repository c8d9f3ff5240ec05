/*
 * Common base for the browser implementations: it holds the state listener, the navigation
 * listener and the last launched URL, which subclasses read when they report events.
 */
package com.bellemex.internal.browser;

public abstract class BrowserBase {
    protected BrowserStateListener listener;
    protected NavigationListener navigationListener;
    protected String url;

    public abstract void launchUrl(String url);

    public abstract void close();

    public void setListener(BrowserStateListener listener) {
        this.listener = listener;
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }
}
