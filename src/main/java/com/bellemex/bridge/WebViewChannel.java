package com.bellemex.bridge;

import java.util.Locale;

import com.bellemex.view.WebViewComponent;
import com.bellemex.view.WebViewListener;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.listener3.AbstractChannelListener;
import com.bellemex.rpc.util.StringEscaper;

public class WebViewChannel extends AbstractChannelListener implements WebViewListener {

    private static final Object messageTag = "wisp.rpc.message";

    private WebViewComponent webView;

    public static ClassDescriptor createChannelInfo() {
        ClassDescriptor c = new ClassDescriptor(
                WebViewChannel.class, "wisper.WebViewChannel");
        MethodDescriptor m = new MethodDescriptor("setWebView", "setWebView", BridgeType.INSTANCE);
        c.addInstanceMethod(m);
        return c;
    }

    /**
     * Attaches the channel to a script-created web view: its page's native.message(...) calls reach
     * the channel, and the channel's messages are evaluated in the page.
     */
    public void setWebView(WebViewComponent webView) {
        this.webView = webView;
        if (webView != null) {
            webView.setWebViewListener(this);
        }
    }

    @Override
    public void onReceivedError(WebViewComponent webViewComponent, int errorCode, String description, String failingUrl) {

    }

    /**
     * Forwards a message from the web view to the channel.
     *
     * @param webViewComponent the web view component
     * @param message          the message content
     */
    @Override
    public void onMessage(WebViewComponent webViewComponent, String message) {
        onCommand(message);
    }

    /**
     * Passes the command on to the channel, if there is one.
     *
     * @param command The command
     */
    protected void onCommand(String command) {
        if (getChannel() != null) {
            getChannel().handleMessage(command);
        }
    }

    @Override
    public boolean shouldLoad(WebViewComponent webViewComponent, String uri) {
        return false;
    }

    @Override
    public void onPageStarted(WebViewComponent webViewComponent, String uri) {

    }

    /**
     * Forwards the text to the web view as a call to the JavaScript message handler.
     *
     * @param text The text to forward
     */
    @Override
    protected void handleText(String text) {
        if (webView != null) {
            String script = String.format(Locale.US, "%s(%s)", messageTag, "'" + StringEscaper.escape(text) + "'");
            webView.evaluateJavaScript("javascript:" + script);
        }
    }

    @Override
    public void onPageFinished(WebViewComponent webViewComponent, String uri) {

    }
}
