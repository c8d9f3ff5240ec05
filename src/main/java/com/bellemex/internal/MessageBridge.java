package com.bellemex.internal;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bellemex.bridge.context.BridgeValue;

/**
 * The "sdk" JavaScript interface of an ad web view: the page posts its RPC messages with
 * sdk.message(json); they are handled on the main thread.
 */
public class MessageBridge {

    private final BridgeValue bridge;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MessageBridge(BridgeValue bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void message(final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bridge.handleMessage(json);
            }
        });
    }
}
