package com.bellemex.core.channel;

/**
 * Kind of an incoming request or notification, read from the form of its method:
 * "Class.method" static call, "Class:method" instance call, "Class~" create, "Class:~" destroy,
 * "Class!" static event, "Class:!" instance event.
 */
public enum EventType {
    STATIC_CALL, INSTANCE_CALL, CONSTRUCT, DESTRUCT, STATIC_EVENT, INSTANCE_EVENT
}
