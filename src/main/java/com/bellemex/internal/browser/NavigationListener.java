/*
 * Page-load progress callbacks: started, finished, failed and aborted.
 */
package com.bellemex.internal.browser;

public interface NavigationListener {
    public void onNavigationStarted();

    public void onNavigationFinished();

    public void onNavigationFailed();

    public void onNavigationAborted();
}
