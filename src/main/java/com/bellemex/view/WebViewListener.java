/*
 * Callbacks a WebViewComponent makes to its host; shouldLoad's result becomes
 * shouldOverrideUrlLoading's, so true stops the WebView loading that URL.
 */
package com.bellemex.view;

public interface WebViewListener {
    void onReceivedError(WebViewComponent webView, int errorCode, String description, String failingUrl);

    void onMessage(WebViewComponent webView, String message);

    boolean shouldLoad(WebViewComponent webView, String url);

    void onPageStarted(WebViewComponent webView, String url);

    void onPageFinished(WebViewComponent webView, String url);
}
