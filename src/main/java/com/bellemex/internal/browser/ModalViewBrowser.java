/*
 * Fallback browser that loads URLs in a BrowserDialog with its control bar shown. It has no
 * service to wait for, so it reports ready as soon as a state listener is set, and it maps the
 * dialog's shown and dismissed events onto that listener. This class never calls the navigation
 * listener.
 */
package com.bellemex.internal.browser;

import android.content.Context;
import android.content.DialogInterface;

import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.mraid.DialogListener;
import com.bellemex.internal.view.BrowserDialog;

public class ModalViewBrowser extends BrowserBase {
    private BrowserDialog modalView;

    public ModalViewBrowser(Context context) {
        modalView = new BrowserDialog(context, false);
        modalView.setEventListener(new ModalEventHandler());
        // Only the close request acts, by dismissing the dialog; the other two callbacks do
        // nothing.
        modalView.setCloseListener(new DialogListener() {
            @Override
            public void onDialogClosed(DialogInterface dialog) {

            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }

            @Override
            public void close() {
                modalView.dismiss();
            }
        });
    }

    @Override
    public void close() {
        modalView.release();
    }

    @Override
    public void setListener(BrowserStateListener listener) {
        super.setListener(listener);
        // Called synchronously, so callers must have everything onBrowserReady reads in place
        // before they call setListener.
        listener.onBrowserReady();
    }

    @Override
    public void launchUrl(String url) {
        this.url = url;
        modalView.setControlBarVisible(true);
        modalView.loadUrl(url, false);
    }

    private class ModalEventHandler implements ModalViewEventListener {
        @Override
        public void onModalViewDismissed() {
            listener.onBrowserDismissed();
        }

        @Override
        public void onModalViewShown() {
            listener.onBrowserShown();
        }
    }
}
