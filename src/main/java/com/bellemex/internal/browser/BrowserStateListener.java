/*
 * Browser lifecycle callbacks: ready, failed, shown on screen and dismissed.
 */
package com.bellemex.internal.browser;

public interface BrowserStateListener {
    public void onBrowserReady();

    public void onBrowserError(BrowserException exception);

    public void onBrowserShown();

    public void onBrowserDismissed();
}
