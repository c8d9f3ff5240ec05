package com.bellemex.rpc.channel;

import com.bellemex.message.RpcMessage;

/**
 * The transport under a BridgeValue: it is told of every parsed incoming message and carries the
 * outgoing ones (as JSON text) to the script.
 */
public interface ChannelListener {
    void onMessageReceived(RpcMessage message);

    void sendToWebView(String message);
}
