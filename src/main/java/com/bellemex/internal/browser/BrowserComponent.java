/*
 * Exposes an in-app browser to script through the bridge. The registered getter builds a component
 * from the AdSpace carried on the channel and the URL in the call's first parameter, registers it,
 * and opens a browser from BrowserFactory. The call is answered only when that browser reports
 * ready, with an attributes map that holds the registration reference under "id". A later
 * "present" call launches the URL. Shown and dismissed callbacks pause and resume the AdSpace,
 * while dismissal and page-load events go to script through the channel saved in onRegistered
 * until onCompleted clears it.
 */
package com.bellemex.internal.browser;

import android.content.Context;
import android.net.Uri;

import com.bellemex.AdSpace;
import com.bellemex.bridge2.BridgeCallback;
import com.bellemex.message.Request;
import com.bellemex.message.Response;
import com.bellemex.core.message.error.ErrorBuilder;
import com.bellemex.core.message.error.ErrorDomain;
import com.bellemex.core.message.error.ErrorResponse;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.bridge.context.BridgeValue;

import java.util.HashMap;

/**
 * Bridge component to allow browser presentation from webpages using bridge calls.
 */
public class BrowserComponent implements BridgeCallback {

    /**
     * URL given at construction; present() launches it and onBrowserReady prefetches it.
     */
    private String url = "";
    private Context context;
    private Request request;
    private AdSpace adSpace;
    private BridgeValue eventSink;
    private BrowserBase browser;
    /**
     * Result for the creating call; the getter fills it with only the registration reference under
     * "id".
     */
    HashMap<String, Object> attributes;

    /**
     * Creates a browser component.
     *
     * @param context An Android context.
     * @param url URL to load in the browser.
     */
    public BrowserComponent(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Creates a bridge class description for the Browser component.
     *
     * @return A class descriptor.
     */
    public static ClassDescriptor createDefinition() {
        ClassDescriptor definition =
                new ClassDescriptor(BrowserComponent.class, "wisp.ui.Browser");
        definition.addMethod(new MethodDescriptor("present", "present"));
        // Builds and registers a new component on each call; the reply is deferred to
        // BrowserCallbacks.onBrowserReady, so nothing is sent from here.
        definition.addMethod(new MethodDescriptor("~", new PropertyGetter() {
            @Override
            public void handle(BridgeValue channel, CallContext context, MethodDescriptor callee,
                          Request request) {
                AdSpace space;
                // The channel must carry an AdSpace under "adspace"; its context is used to
                // create the browser.
                space = (AdSpace) channel.get("adspace");
                // The first parameter is taken as the URL; a parameter that is not a String fails
                // the cast.
                Object[] params = request.getParams();
                BrowserComponent browserComponent =
                        new BrowserComponent(space.getContext(), (String) params[0]);
                // Registration comes first so its reference can be stored in attributes before any
                // ready callback sends them back.
                CallContext callContext = channel.register(browserComponent, definition);
                browserComponent.adSpace = space;
                browserComponent.request = request;
                browserComponent.attributes = new HashMap<String, Object>();
                browserComponent.attributes.put("id", callContext.getReference());
                // Must run last: onBrowserReady reads request and attributes, and ModalViewBrowser
                // calls it synchronously from setListener inside openBrowser.
                browserComponent.openBrowser();
            }
        }));

        return definition;
    }

    @Override
    public void onRegistered(BridgeValue channel) {
        // Kept for sending events; the senders check it for null because onCompleted clears it.
        eventSink = channel;
    }

    @Override
    public void onCompleted() {
        // Closing unbinds the custom tabs service or releases the dialog; events that arrive after
        // eventSink is cleared are dropped by the null checks.
        if (browser != null) {
            browser.close();
            browser = null;
        }
        context = null;
        eventSink = null;
        adSpace = null;
    }

    /**
     * Script method "present": shows the URL in the browser opened by the constructor.
     */
    public void present() {
        // Relies on openBrowser having run, which the bridge getter does before it replies.
        browser.launchUrl(url);
    }

    private void openBrowser() {
        // The navigation listener is set first because setListener starts the browser, binding the
        // service or reporting ready at once, so setListener has to come last.
        browser = BrowserFactory.create(context);
        browser.setNavigationListener(new NavigationCallbacks());
        browser.setListener(new BrowserCallbacks());
    }

    /** Page loads in the browser reach the script as events, the way the dismissal does. */
    private class NavigationCallbacks implements NavigationListener {
        @Override
        public void onNavigationStarted() {
            send("navigationStarted");
        }

        @Override
        public void onNavigationFinished() {
            send("navigationFinished");
        }

        @Override
        public void onNavigationFailed() {
            send("navigationFailed");
        }

        @Override
        public void onNavigationAborted() {
            send("navigationAborted");
        }

        /**
         * Each page-load event is sent with the value 0, the same as the dismissal event.
         */
        private void send(String event) {
            if (eventSink != null) {
                eventSink.sendEvent(BrowserComponent.this, event, Integer.valueOf(0));
            }
        }
    }

    private class BrowserCallbacks implements BrowserStateListener {
        @Override
        public void onBrowserReady() {
            // Only the custom tabs browser supports prefetching, and the boolean it returns is
            // ignored.
            if (browser instanceof UrlPrefetcher) {
                UrlPrefetcher prefetcher = (UrlPrefetcher) browser;
                prefetcher.mayLaunchUrl(Uri.parse(url), null, null);
            }

            // Answers the original bridge call with the attributes map; for ModalViewBrowser this
            // happens while openBrowser is still running.
            Response response = request.toResponse();
            response.setResult(attributes);
            request.getSession().send(response, null);
        }

        @Override
        public void onBrowserError(BrowserException exception) {
            // Reports the failure in the native domain with code 0, tied to the id of the pending
            // request, and uses the exception's description as the message.
            ErrorResponse errorResponse =
                    new ErrorBuilder(ErrorDomain.NATIVE, 0).setId(request.getId()).setMessage(
                            exception.describe()).build();
            eventSink.send(errorResponse);
        }

        @Override
        public void onBrowserShown() {
            // The ad space stays paused while the browser covers it and resumes on dismissal.
            adSpace.pause();
        }

        @Override
        public void onBrowserDismissed() {
            adSpace.resume();
            if (eventSink != null) {
                // The dismissed event is posted through the ad space instead of being sent at
                // once, and it carries the value 0 like the page-load events.
                adSpace.post(new Runnable() {
                    @Override
                    public void run() {
                        eventSink.sendEvent(BrowserComponent.this, "dismissed", Integer.valueOf(0));
                    }
                });
            }
        }
    }
}
