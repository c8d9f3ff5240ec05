package com.bellemex.internal.browser;

import android.content.Context;

/**
 * Factory class to create a browser class based on the system capabilities.
 */
public class BrowserFactory {

    /**
     * Creates a browser instance depending on the capability of the system.
     * @param context An Android context.
     * @return Browser instance depending on the capabilities of the system.
     */
    public static BrowserBase create(Context context) {
        // The result must not be null because isEmpty is called on it directly.
        final String packageName = CustomTabsHelper.findPackageName(context);

        // An empty package name means no custom tabs provider was found, so the in-app dialog
        // browser is used.
        if (!packageName.isEmpty()) {
            return new CustomTabsBrowser(context);
        }

        return new ModalViewBrowser(context);
    }
}
