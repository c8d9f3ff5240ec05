package com.bellemex.listener3;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge2.BridgeCallback;
import com.bellemex.message.RpcMessage;
import com.bellemex.rpc.channel.ChannelListener;

/**
 * A bridged endpoint that opens a channel of its own: when the script creates it, it gets a new
 * BridgeValue with the creating channel's objects and classes, whose outgoing text goes to
 * handleText.
 */
public abstract class AbstractChannelListener implements ChannelListener, BridgeCallback {

    private BridgeValue parent;
    private BridgeValue channel;

    public BridgeValue getChannel() {
        return channel;
    }

    protected BridgeValue getParent() {
        return parent;
    }

    @Override
    public void onRegistered(BridgeValue parent) {
        this.parent = parent;
        this.channel = new BridgeValue(this, parent);
    }

    @Override
    public void onCompleted() {
        if (channel != null) {
            channel.release();
        }
        channel = null;
        parent = null;
    }

    @Override
    public void onMessageReceived(RpcMessage message) {
        // Incoming messages are dispatched by the channel itself.
    }

    @Override
    public void sendToWebView(String message) {
        handleText(message);
    }

    /**
     * Carries one outgoing message of the channel to the other end.
     */
    protected abstract void handleText(String text);
}
