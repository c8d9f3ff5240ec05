/*
 * Routes RPC messages between native code and the controller page held by a WebViewBridge.
 * initialize must run first: it creates the bridge and a BridgeValue channel, then registers the
 * context object and the class descriptors the script may call. Outgoing messages are wrapped as
 * calls to the script's message function and queued until the controller's handshake request
 * arrives. Incoming page messages that look like JSON objects go to the channel.
 */
package com.bellemex.bridge;

import android.content.Context;

import com.bellemex.device.ConnectionProperties;
import com.bellemex.device.DeviceProperties;
import com.bellemex.view.ParentedView;
import com.bellemex.view.WebViewComponent;
import com.bellemex.internal.logging.Logger;
import com.bellemex.internal.logging.LoggerFactory;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.rpc.channel.ChannelListener;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.gateway.GatewayBridge;
import com.bellemex.message.Request;
import com.bellemex.message.Response;
import com.bellemex.message.RpcMessage;
import com.bellemex.rpc.util.StringEscaper;

import java.util.ArrayList;
import java.util.Locale;

public class RpcManager {

    /**
     * Created lazily on the first getInstance call, which does not run initialize.
     */
    public static RpcManager instance;

    /**
     * Name of the script function that receives each message; send builds calls of the form
     * wisp.rpc.message('...').
     */
    private static final Object messageKey = "wisp.rpc.message";

    private WebViewBridge webBridge;

    private BridgeValue channel;

    private Context context;

    private ArrayList<CallContext> registeredChannels;

    Logger logger = LoggerFactory.getLogger(getClass());

    private MessageQueue pendingMessages = new MessageQueue();

    /**
     * Set once by the handshake request and never reset, so every later send goes straight to the
     * bridge.
     */
    private boolean handshakeDone;

    public static RpcManager getInstance() {
        if (instance == null) {
            instance = new RpcManager();
        }
        return instance;
    }

    /**
     * A null context leaves the manager uninitialized.
     */
    public void initialize(Context context) {
        if (context == null)
            return;
        this.context = context;
        webBridge = new WebViewBridge(context, new ScriptListener());
        channel = new BridgeValue(new HandshakeListener());
        channel.registerObject("context", context);
        channel.registerDefinition(LoggerChannel.createChannelInfo());
        channel.registerDefinition(ParentedView.buildDescriptor());
        channel.registerDefinition(WebViewComponent.buildWebViewDescriptor());
        channel.registerDefinition(WebViewChannel.createChannelInfo());
        channel.registerDefinition(GatewayBridge.describe());
        channel.registerDefinition(DeviceProperties.buildDescriptor());
        channel.registerDefinition(ConnectionProperties.buildDescriptor());
        registeredChannels = new ArrayList<>();
    }

    public void send(String message) {
        // Messages are held back until the controller has completed the handshake.
        if (!handshakeDone) {
            pendingMessages.push(message);
        } else {
            // Escaping keeps quotes in the message from ending the single-quoted script string.
            String script = String.format(Locale.US, "%s(%s)", messageKey, "'" + StringEscaper.escape(message) + "'");
            System.out.println(" N ----> JS :  " + script);
            webBridge.send(script);
        }
    }

    private class HandshakeListener implements ChannelListener {

        @Override
        public void onMessageReceived(RpcMessage rpcMessage) {
            if (rpcMessage instanceof Request) {
                Request request = (Request) rpcMessage;
                // Only the handshake request is acted on; other messages passed to this listener
                // are ignored.
                if (request.getMethod().equals(".handshake")) {
                    logger.debug("Received handshake...");
                    // The flag is set before flushing so each pending send goes to the bridge
                    // instead of being pushed back onto the list being iterated.
                    handshakeDone = true;
                    Response response = request.toResponse();
                    // The reply carries an empty result and goes back through the request's own
                    // session.
                    response.setResult("");
                    request.getSession().send(response, null);
                    for (String message : pendingMessages.items) {
                        send(message);
                    }
                    // Cleared after the loop rather than during it, since the loop iterates this
                    // same list.
                    pendingMessages.clear();
                }
            }
        }

        @Override
        public void sendToWebView(String message) {
            send(message);
        }

    }

    private class ScriptListener implements JsListener {

        @Override
        public void onResult(String json) {
        }

        @Override
        public void onMessage(String json) {
            // Only text whose first character is "{" reaches the channel; other page messages are
            // dropped.
            if (json.substring(0, 1).equals("{")) {
                channel.handleMessage(json);
            }
        }
    }
}
