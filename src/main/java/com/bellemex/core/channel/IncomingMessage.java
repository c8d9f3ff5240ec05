/*
 * Splits the method string of an incoming Request or Notification2 into a kind, a class name, a
 * method name and, for the instance kinds, a target reference, which BridgeValue.dispatch routes
 * on. The constructor replaces null params with an empty array and a null method with "", then
 * calls parseMethod once. No method changes the fields after construction.
 */
package com.bellemex.core.channel;

import com.bellemex.message.Notification2;
import com.bellemex.message.Request;
import com.bellemex.message.RpcMessage;

import java.util.Arrays;

/**
 * An incoming request or notification with its method split into kind, class name and method
 * name. For instance kinds the first param is the target reference, and getParams() holds the
 * rest.
 */
public class IncomingMessage {

    private final Session session;
    private final String method;
    private EventType type;
    private String className;
    private String methodName;
    private String target;
    private Object[] params;

    public IncomingMessage(RpcMessage message, Session session) {
        this.session = session;
        // Any message that is not a Request is cast to Notification2, so any other kind fails here
        // with a ClassCastException.
        if (message instanceof Request) {
            method = ((Request) message).getMethod();
            params = ((Request) message).getParams();
        } else {
            method = ((Notification2) message).getMethod();
            params = ((Notification2) message).getParams();
        }
        if (params == null) {
            params = new Object[0];
        }
        parseMethod(method == null ? "" : method);
    }

    private void parseMethod(String m) {
        // The two-character suffixes are tested before the one-character ones, so that "Foo:!" and
        // "Foo:~" are not taken for the static forms. Example: "Foo:~" gives DESTRUCT with class
        // "Foo".
        if (m.endsWith(":!")) {
            type = EventType.INSTANCE_EVENT;
            className = m.substring(0, m.length() - 2);
        } else if (m.endsWith("!")) {
            type = EventType.STATIC_EVENT;
            className = m.substring(0, m.length() - 1);
        } else if (m.endsWith(":~")) {
            type = EventType.DESTRUCT;
            className = m.substring(0, m.length() - 2);
        } else if (m.endsWith("~")) {
            type = EventType.CONSTRUCT;
            className = m.substring(0, m.length() - 1);
        } else if (m.indexOf(':') >= 0) {
            type = EventType.INSTANCE_CALL;
            className = m.substring(0, m.lastIndexOf(':'));
            methodName = m.substring(m.lastIndexOf(':') + 1);
        } else {
            type = EventType.STATIC_CALL;
            // With no dot, lastIndexOf gives -1, so the class is "" and the method is the whole
            // string: "ping" gives "" and "ping", and ".handshake" gives "" and "handshake".
            int dot = m.lastIndexOf('.');
            className = (dot < 0) ? "" : m.substring(0, dot);
            methodName = m.substring(dot + 1);
        }
        // For the instance kinds the first param is the target and is removed from params: ["7",
        // 1, 2] gives target "7" and params [1, 2]. With no params the target stays null.
        // CONSTRUCT and the static kinds keep all their params.
        if ((type == EventType.INSTANCE_CALL || type == EventType.INSTANCE_EVENT || type == EventType.DESTRUCT)
                && params.length > 0) {
            target = (params[0] == null) ? null : params[0].toString();
            params = Arrays.copyOfRange(params, 1, params.length);
        }
    }

    public EventType getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getTarget() {
        return target;
    }

    public Object[] getParams() {
        return params;
    }

    public Session getSession() {
        return session;
    }
}
