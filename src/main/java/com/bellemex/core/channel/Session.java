package com.bellemex.core.channel;

import com.bellemex.message.RpcMessage;

/**
 * The reply route of one incoming request; its id is the request id.
 */
public class Session {

    /**
     * Delivers a message sent on a session to the other end.
     */
    public interface Handler {
        void handle(Session session, RpcMessage message);
    }

    private final String id;
    private final Handler handler;

    public Session(String id, Handler handler) {
        this.id = id;
        this.handler = handler;
    }

    public String getId() {
        return id;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Sends the message through the given handler, or through the session's own when it is null.
     */
    public void send(RpcMessage message, Handler via) {
        Handler target = (via != null) ? via : handler;
        if (target != null) {
            target.handle(this, message);
        }
    }
}
