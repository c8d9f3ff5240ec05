/*
 * A bridged view that shows web content: on registration it swaps ViewBase's FrameLayout for a
 * WebView built on the main thread. Its descriptor repeats the ParentedView entries and adds url,
 * eventsEnabled, evaluate and setContent. WebViewBridge is both the runnable that builds and
 * configures the WebView and the object page script reaches as "native". Page events go out as
 * bridge events only while eventsEnabled is true, and to the optional WebViewListener whenever one
 * is set. Every WebView call is posted with runOnMainThread behind the build runnable, so the
 * casts of view to WebView find the WebView in place.
 */
package com.bellemex.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge.descriptor.Access;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.RpcPropertyDescriptor;
import com.bellemex.message.Event;
import com.bellemex.message.EventBuilder;

public class WebViewComponent extends ParentedView {

    private boolean eventsEnabled;
    private WebViewListener listener;

    public static ClassDescriptor buildWebViewDescriptor() {
        ClassDescriptor webview = new ClassDescriptor(WebViewComponent.class, "wisp.ui.WebView");
        webview.addProperty(new RpcPropertyDescriptor("url", Access.READ_WRITE, "setUrl", BridgeType.STRING));
        webview.addInstanceMethod(new MethodDescriptor("evaluate", "evaluateJavaScriptString", BridgeType.STRING));
        webview.addInstanceMethod(new MethodDescriptor("setContent", "setContent", BridgeType.STRING, BridgeType.STRING));
        webview.addProperty(new RpcPropertyDescriptor("frame", Access.READ_WRITE, "setFrame", BridgeType.HASHMAP));
        webview.addProperty(new RpcPropertyDescriptor("parent", Access.READ_ONLY, "setSuperView", BridgeType.INSTANCE));
        webview.addProperty(new RpcPropertyDescriptor("children", Access.READ_WRITE, "setSubViewReferences", BridgeType.ARRAY));
        webview.addProperty(new RpcPropertyDescriptor("opacity", Access.READ_WRITE, "setOpacity", BridgeType.NUMBER));
        webview.addProperty(new RpcPropertyDescriptor("userInteractionEnabled", Access.READ_WRITE, "setUserInteractionEnabled", BridgeType.BOOLEAN));
        // eventsEnabled gates only the bridge events sent from postEvent; the listener is called
        // either way.
        webview.addProperty(new RpcPropertyDescriptor("eventsEnabled", Access.READ_WRITE, "setWisperEventsEnabled", BridgeType.BOOLEAN));
        webview.addProperty(new RpcPropertyDescriptor("color", Access.READ_WRITE, "setColor", BridgeType.HASHMAP));
        webview.addInstanceMethod(new MethodDescriptor("getAbsolutePosition", "getAbsolutePosition"));
        webview.addInstanceMethod(new MethodDescriptor("screenshot", "captureScreenShot", BridgeType.NUMBER, BridgeType.NUMBER));

        return webview;
    }

    @Override
    public void onRegistered(BridgeValue channel) {
        // Stores the channel and Context first, since the WebView is built from that Context.
        super.onRegistered(channel);
        // The WebView is built later on the main thread, so until that runnable runs view is still
        // the FrameLayout from ViewBase.onRegistered.
        runOnMainThread(new WebViewBridge());
    }

    public void setWebViewListener(WebViewListener listener) {
        // Optional; every callback checks it for null before calling it.
        this.listener = listener;
    }

    public void setUrl(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ((WebView) view).loadUrl(url);
            }
        });
    }

    /**
     * Same as evaluateJavaScript; this is the name the "evaluate" bridge method is bound to.
     */
    public void evaluateJavaScriptString(String script) {
        evaluateJavaScript(script);
    }

    /**
     * Shows the given content (for example HTML) with its MIME type.
     */
    public void setContent(final String content, final String mimeType) {
        // Loads the string with no base URL or history URL and "utf-8" as its encoding.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ((WebView) view).loadDataWithBaseURL(null, content, mimeType, "utf-8", null);
            }
        });
    }

    public void setWisperEventsEnabled(Boolean enabled) {
        // Unboxed into a plain field that postEvent reads from the WebView's threads.
        eventsEnabled = enabled;
    }

    public void evaluateJavaScript(final String script) {
        // Loading a "javascript:" URL runs the script in the current page, e.g. "init()" becomes
        // "javascript:init()"; no result comes back.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ((WebView) view).loadUrl("javascript:" + script);
            }
        });
    }

    private class WebViewBridge implements Runnable {

        /**
         * Sends an event named after the page event, carrying this view's reference and mapping
         * name, but only while eventsEnabled is set.
         */
        private void postEvent(String type, Object data) {
            if (eventsEnabled) {
                CallContext context = executionContext.getCallContext(WebViewComponent.this);
                String contextRef = context.getReference();
                Event event = new EventBuilder().setReference(contextRef).setMappingName(context.getDescriptor().getMappingName()).setName(type).setValue(data).build();
                executionContext.sendEvent(event);
            }
        }

        /**
         * Called by page script as native.message(...), on a thread the WebView owns rather than
         * the main thread, so the event and the listener call both run there.
         */
        @JavascriptInterface
        public void message(String message) {
            postEvent("scriptMessage", message);
            if (listener != null) {
                listener.onMessage(WebViewComponent.this, message);
            }
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public void run() {
            // Replaces the FrameLayout created in ViewBase.onRegistered.
            view = new WebView(context);
            ((WebView) view).addJavascriptInterface(this, "native");
            final WebSettings webSettings = ((WebView) view).getSettings();
            // Needed for both the "native" interface and evaluateJavaScript.
            webSettings.setJavaScriptEnabled(true);

            // File URLs are denied access to other file URLs and to other origins.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            ((WebView) view).getSettings().setMediaPlaybackRequiresUserGesture(false);
            ((WebView) view).getSettings().setDomStorageEnabled(true);
            // Transparent background
            ((WebView) view).setBackgroundColor(Color.TRANSPARENT);

            ((WebView) view).setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Sent with a null value; the listener also gets the URL.
                    postEvent("loadFinished", null);
                    if (listener != null) {
                        listener.onPageFinished(WebViewComponent.this, url);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Page starts reach only the listener; no bridge event is sent.
                    super.onPageStarted(view, url, favicon);
                    if (listener != null) {
                        listener.onPageStarted(WebViewComponent.this, url);
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Load errors reach only the listener, not the bridge.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    if (listener != null) {
                        listener.onReceivedError(WebViewComponent.this, errorCode, description, failingUrl);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The default handling cancels loads with certificate errors.
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The URL is announced before the decision. Returning true keeps the WebView
                    // from loading it itself; with no listener the result is false, so the WebView
                    // loads it.
                    postEvent("shouldLoadRequest", url);
                    return (listener != null) ? listener.shouldLoad(WebViewComponent.this, url) : false;
                }
            });
        }
    }
}
