/*
 * Routes JSON RPC messages from a script to bridged Java classes and their instances, and sends
 * answers back through the ChannelListener. handleMessage parses the text, gives each request a
 * Session whose handler is replyHandler, tells the listener, and then calls dispatch. dispatch
 * looks up the class descriptor by class name and branches on the message kind: calls go through
 * toArgs, findMethod and invoke; constructs register a new instance; destructs remove one. The
 * objects, classes and instances maps and the lastReference counter are the shared state of one
 * channel. After release, send and handleMessage do nothing.
 */
package com.bellemex.bridge.context;

import com.bellemex.bridge.descriptor.Access;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.RpcPropertyDescriptor;
import com.bellemex.bridge2.BridgeCallback;
import com.bellemex.bridge2.BridgeTypeMapper;
import com.bellemex.core.channel.Channel2;
import com.bellemex.core.channel.IncomingMessage;
import com.bellemex.core.channel.Session;
import com.bellemex.core.message.error.ErrorBuilder;
import com.bellemex.core.message.error.ErrorDomain;
import com.bellemex.core.message.error.ErrorInfo;
import com.bellemex.core.message.error.ErrorReporter;
import com.bellemex.core.message.error.RpcException;
import com.bellemex.internal.logging.Logger;
import com.bellemex.internal.logging.LoggerFactory;
import com.bellemex.message.Event;
import com.bellemex.message.EventBuilder;
import com.bellemex.message.MessageParser;
import com.bellemex.message.Notification2;
import com.bellemex.message.Request;
import com.bellemex.message.Response;
import com.bellemex.message.RpcMessage;
import com.bellemex.rpc.channel.ChannelListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One RPC channel between native code and a script: the named objects handlers may read, the
 * bridged classes, and the instances scripts have created. handleMessage parses an incoming JSON
 * message, dispatches it and sends the answer through the ChannelListener.
 */
public class BridgeValue implements Channel2 {

    private final Logger logger = LoggerFactory.getLogger(BridgeValue.class);
    private final ChannelListener listener;
    private final MessageParser parser = new MessageParser();
    private final Map<String, Object> objects = new HashMap<>();
    private final Map<String, ClassDescriptor> classes = new HashMap<>();
    /**
     * Keyed by reference string. Insertion order makes release call onCompleted in registration
     * order, and makes getCallContext find the earliest registration of an instance first.
     */
    private final Map<String, CallContext> instances = new LinkedHashMap<>();
    /**
     * Only ever incremented and never reset, even by release or a destruct, so a reference that
     * has been dropped is not handed out again by this channel.
     */
    private int lastReference;
    /**
     * Set only by release and never cleared; once true, outgoing and incoming messages are both
     * dropped.
     */
    private boolean released;

    /**
     * Every request Session created in handleMessage uses this handler, so a response sent with
     * session.send(response, null) goes through send and so reaches the listener, unless the
     * channel has been released.
     */
    private final Session.Handler replyHandler = new Session.Handler() {
        @Override
        public void handle(Session session, RpcMessage message) {
            send(message);
        }
    };

    public BridgeValue(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * A channel that starts with the objects and classes of the parent channel.
     */
    public BridgeValue(ChannelListener listener, BridgeValue parent) {
        // Only the parent's objects and classes are copied, and only the entry references, not the
        // values. The child starts with no instances and its own counter, so its first reference
        // is "1" whatever the parent has handed out. Later registrations on either channel do not
        // show up in the other.
        this(listener);
        objects.putAll(parent.objects);
        classes.putAll(parent.classes);
    }

    public void registerObject(String key, Object value) {
        // A second registration under the same key replaces the first.
        objects.put(key, value);
    }

    public Object get(String key) {
        return objects.get(key);
    }

    public void registerDefinition(ClassDescriptor descriptor) {
        // Keyed by mapping name, so a second descriptor with the same name replaces the first. A
        // descriptor with the empty name receives method strings that have no class part, such as
        // ".handshake".
        classes.put(descriptor.getMappingName(), descriptor);
    }

    /**
     * Registers an instance of a bridged class under a new reference and hands it this channel.
     */
    public CallContext register(Object instance, ClassDescriptor descriptor) {
        // Pre-increment: on a fresh channel the first instance gets "1" and the next gets "2".
        String reference = String.valueOf(++lastReference);
        CallContext callContext = new CallContext(reference, instance, descriptor);
        instances.put(reference, callContext);
        // The callback runs after the instance is in the map, so it can already find its own
        // CallContext through getCallContext.
        if (instance instanceof BridgeCallback) {
            ((BridgeCallback) instance).onRegistered(this);
        }
        return callContext;
    }

    /**
     * Linear scan that compares identity (==), not equals. It returns null when the object was
     * never registered or has been destroyed.
     */
    public CallContext getCallContext(Object instance) {
        for (CallContext callContext : instances.values()) {
            if (callContext.getInstance() == instance) {
                return callContext;
            }
        }
        return null;
    }

    public CallContext findByReference(String reference) {
        // A null reference, for example an instance message sent without params, yields null,
        // which instanceOf turns into INSTANCE_NOT_FOUND.
        return (reference == null) ? null : instances.get(reference);
    }

    @Override
    public void send(RpcMessage message) {
        if (released) {
            return;
        }
        try {
            // A message that cannot be serialised is only logged at debug level; the other end
            // receives nothing and is not told.
            listener.sendToWebView(message.toJsonString());
        } catch (JSONException e) {
            logger.debug("Message could not be written: " + e.getMessage());
        }
    }

    public void sendEvent(Event event) {
        send(event);
    }

    /**
     * Sends an instance event of a registered instance; events of unregistered objects have no
     * address and are dropped.
     */
    public void sendEvent(Object instance, String name, Object value) {
        // Looked up by identity; an object that is not registered here gets no event.
        CallContext callContext = getCallContext(instance);
        if (callContext != null) {
            send(new EventBuilder().setMappingName(callContext.getDescriptor().getMappingName())
                    .setReference(callContext.getReference()).setName(name).setValue(value).build());
        }
    }

    /**
     * Ends every instance (onCompleted) and forgets objects, classes and instances.
     */
    public void release() {
        // Set before the callbacks run, so any message an onCompleted callback sends is dropped by
        // send.
        released = true;
        // Iterating over a copy keeps the loop independent of any changes the callbacks make to
        // instances.
        for (CallContext callContext : new ArrayList<>(instances.values())) {
            if (callContext.getInstance() instanceof BridgeCallback) {
                ((BridgeCallback) callContext.getInstance()).onCompleted();
            }
        }
        instances.clear();
        classes.clear();
        objects.clear();
    }

    public void handleMessage(String json) {
        // After release, incoming text gets no answer at all, not even an error.
        if (released) {
            return;
        }
        RpcMessage message;
        try {
            // Any failure of the JSON text or of the parser becomes a PARSE_ERROR error message.
            // It has no request id, because no request was read.
            message = parser.parse(new JSONObject(json));
        } catch (Exception e) {
            send(new ErrorBuilder(ErrorDomain.NATIVE, ErrorInfo.PARSE_ERROR.getCode()).setName(ErrorInfo.PARSE_ERROR.name())
                    .setMessage("Message could not be parsed: " + e.getMessage()).build());
            return;
        }
        // The parser yields null for JSON it does not recognise as a message kind, which is
        // answered with INVALID_MESSAGE.
        if (message == null) {
            send(new ErrorBuilder(ErrorDomain.NATIVE, ErrorInfo.INVALID_MESSAGE.getCode()).setName(ErrorInfo.INVALID_MESSAGE.name())
                    .setMessage("Unknown message type").build());
            return;
        }
        if (message instanceof Request) {
            Request request = (Request) message;
            // The session id is the request id. The session is attached before the listener sees
            // the message, so the listener can already answer through it.
            request.setSession(new Session(request.getId(), replyHandler));
        }
        // The listener sees every parsed message first. Only requests and Notification2 messages
        // are dispatched after that; any other kind reaches only the listener.
        listener.onMessageReceived(message);
        if (message instanceof Request) {
            Request request = (Request) message;
            dispatch(new IncomingMessage(request, request.getSession()), request);
        } else if (message instanceof Notification2) {
            // A notification has no session and no request, so respond sends nothing for it; only
            // failures reach the script, through ErrorReporter.
            dispatch(new IncomingMessage(message, null), null);
        }
    }

    private void dispatch(IncomingMessage incoming, Request request) {
        try {
            // parseMethod sets a class name in every branch, so this is never null. A method with
            // no class part, such as ".handshake", gives "".
            ClassDescriptor descriptor = classes.get(incoming.getClassName());
            if (descriptor == null) {
                // Reached only when no descriptor is registered under "". When one is registered,
                // as Defaults does, the message is dispatched like any other static call.
                if (incoming.getClassName().isEmpty()) {
                    // Channel messages such as ".handshake" belong to the listener.
                    return;
                }
                // Thrown here and caught at the end of this method, where it becomes an error
                // reply to the script.
                throw new RpcException(ErrorInfo.CLASS_NOT_FOUND, null,
                        "No class '" + incoming.getClassName() + "' for " + incoming.getMethod());
            }
            CallContext callContext;
            switch (incoming.getType()) {
                case STATIC_CALL:
                    // A static call has no instance; an unknown method name gives null here, which
                    // call turns into METHOD_NOT_FOUND.
                    call(descriptor, descriptor.getStaticMethod(incoming.getMethodName()), null, incoming, request);
                    break;
                case INSTANCE_CALL:
                    // Throws INSTANCE_NOT_FOUND when the target reference is missing or unknown.
                    callContext = instanceOf(incoming);
                    call(descriptor, descriptor.getInstanceMethod(incoming.getMethodName()), callContext, incoming, request);
                    break;
                case CONSTRUCT:
                    construct(descriptor, incoming, request);
                    break;
                case DESTRUCT:
                    callContext = instanceOf(incoming);
                    // onCompleted runs before the entry is removed. The answer's result is the
                    // destroyed reference.
                    if (callContext.getInstance() instanceof BridgeCallback) {
                        ((BridgeCallback) callContext.getInstance()).onCompleted();
                    }
                    instances.remove(callContext.getReference());
                    respond(request, callContext.getReference());
                    break;
                case INSTANCE_EVENT:
                    callContext = instanceOf(incoming);
                    // The event's name is treated as a property name. setProperty therefore throws
                    // unless the class declares a READ_WRITE property of that name, and the answer
                    // is sent only when the set succeeds.
                    Event event = new Event(incoming);
                    setProperty(callContext, event.getEventName(), event.getData());
                    respond(request, null);
                    break;
                case STATIC_EVENT:
                    // No native receiver listens to static events of scripts.
                    respond(request, null);
                    break;
            }
        } catch (RpcException e) {
            new ErrorReporter(this, incoming).handle(e);
        } catch (RuntimeException e) {
            new ErrorReporter(this, incoming).handle(new RpcException(ErrorInfo.INTERNAL_ERROR, e,
                    incoming.getMethod() + " failed: " + e));
        }
    }

    private CallContext instanceOf(IncomingMessage incoming) {
        // The target is null when an instance-kind message had no params at all.
        CallContext callContext = findByReference(incoming.getTarget());
        if (callContext == null) {
            throw new RpcException(ErrorInfo.INSTANCE_NOT_FOUND, null,
                    "No instance '" + incoming.getTarget() + "' for " + incoming.getMethod());
        }
        return callContext;
    }

    private void respond(Request request, Object result) {
        // A null request, as for a notification, means no answer is sent.
        if (request != null) {
            Response response = request.toResponse();
            response.setResult(result);
            // Passing null as the route uses the session's own handler, which for requests made in
            // handleMessage is replyHandler.
            request.getSession().send(response, null);
        }
    }

    private void call(ClassDescriptor descriptor, MethodDescriptor method, CallContext callContext,
                      IncomingMessage incoming, Request request) {
        // Reached when the descriptor has no method of that name for this kind of call.
        if (method == null) {
            throw new RpcException(ErrorInfo.METHOD_NOT_FOUND, null, "No method " + incoming.getMethod());
        }
        // A handler takes over completely: no argument conversion happens and no answer is sent
        // here. The handler must answer through the request's session, and it receives null for
        // callContext on static calls.
        if (method.getHandler() != null) {
            method.getHandler().handle(this, callContext, method, request);
            return;
        }
        // For a static call the target is null, and findMethod then demands a static Java method.
        // For an instance call a static Java method is also accepted.
        Object target = (callContext == null) ? null : callContext.getInstance();
        // Example: with paramTypes [STRING] and params [5], the argument becomes "5".
        Object[] args = toArgs(method.getParamTypes(), incoming.getParams());
        Method javaMethod = findMethod(descriptor.getDescribedClass(), method.getJavaName(),
                method.getParamTypes(), args, target == null);
        // The Java method's return value becomes the result; a void method gives a null result.
        respond(request, invoke(javaMethod, target, args));
    }

    /**
     * Creates an instance: through the class's "~" handler when it has one, else with the public
     * no-argument constructor; a map as first param gives initial property values. The answer is
     * {"id": reference}.
     */
    private void construct(ClassDescriptor descriptor, IncomingMessage incoming, Request request) {
        // The "~" entry counts only when it has a handler; a "~" entry without one is ignored, and
        // the no-argument constructor is used instead. With a handler, creating, registering and
        // answering are all left to it.
        MethodDescriptor constructor = descriptor.getStaticMethod("~");
        if (constructor != null && constructor.getHandler() != null) {
            constructor.getHandler().handle(this, null, constructor, request);
            return;
        }
        Object instance;
        try {
            // Needs an accessible no-argument constructor. Any failure, including an exception
            // thrown by the constructor itself, becomes INTERNAL_ERROR.
            instance = descriptor.getDescribedClass().newInstance();
        } catch (Exception e) {
            throw new RpcException(ErrorInfo.INTERNAL_ERROR, e,
                    "Cannot create " + descriptor.getMappingName());
        }
        // Registered before the initial properties are set, so if one of them fails the instance
        // stays in instances, while the script gets an error without the reference.
        CallContext callContext = register(instance, descriptor);
        Object[] params = incoming.getParams();
        // Only a Map in the first position is used; any other first param, and any later params,
        // are ignored.
        if (params.length > 0 && params[0] instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params[0]).entrySet()) {
                // Keys are turned into strings. Each entry goes through setProperty, so an unknown
                // or READ_ONLY name aborts the construct at that entry.
                setProperty(callContext, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        // Example: the third instance registered on a fresh channel is answered with {"id": "3"}.
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", callContext.getReference());
        respond(request, result);
    }

    private void setProperty(CallContext callContext, String name, Object value) {
        ClassDescriptor descriptor = callContext.getDescriptor();
        RpcPropertyDescriptor property = descriptor.getProperty(name);
        // Unknown names and READ_ONLY properties are both rejected with the same error.
        if (property == null || property.getAccess() != Access.READ_WRITE) {
            throw new RpcException(ErrorInfo.PROPERTY_NOT_WRITABLE, null,
                    "Property '" + name + "' of " + descriptor.getMappingName() + " cannot be set");
        }
        // The single property type is wrapped as a one-element list so that the call path's toArgs
        // and findMethod can be reused for the setter.
        List<BridgeType> types = new ArrayList<>();
        types.add(property.getType());
        Object[] args = toArgs(types, new Object[]{value});
        // isStatic is false, so a static setter would also be accepted; for a static method,
        // invoke ignores the instance.
        Method setter = findMethod(descriptor.getDescribedClass(), property.getSetterName(), types, args, false);
        invoke(setter, callContext.getInstance(), args);
    }

    /**
     * Converts script values to the Java values of the given types; INSTANCE references become the
     * referenced instances.
     */
    private Object[] toArgs(List<BridgeType> types, Object[] params) {
        // Too few params is an error, but extra params are silently ignored: with 2 types and 3
        // params, the third is dropped.
        if (params.length < types.size()) {
            throw new RpcException(ErrorInfo.INVALID_PARAMS, null,
                    "Expected " + types.size() + " parameters, got " + params.length);
        }
        Class[] mapped = BridgeTypeMapper.toClassArray(types);
        Object[] args = new Object[types.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = params[i];
            // An INSTANCE param is read as a reference string. An unknown reference becomes null
            // rather than an error.
            if (types.get(i) == BridgeType.INSTANCE) {
                CallContext referenced = findByReference(value == null ? null : value.toString());
                value = (referenced == null) ? null : referenced.getInstance();
            } else if (value != null && !mapped[i].isInstance(value)) {
                // An empty string for a non-STRING type becomes null; for example, "" sent for a
                // NUMBER parameter arrives as null.
                if (value instanceof String && "".equals(value) && types.get(i) != BridgeType.STRING) {
                    value = null;
                } else if (types.get(i) == BridgeType.STRING) {
                    // A STRING parameter takes any value by its toString: 42 becomes "42".
                    value = value.toString();
                } else {
                    throw new RpcException(ErrorInfo.INVALID_PARAMS, null,
                            "Parameter " + i + " is not of type " + types.get(i));
                }
            }
            args[i] = value;
        }
        return args;
    }

    /**
     * The method with the mapped parameter classes, else a public method of that name and arity
     * whose parameters take the values.
     */
    private Method findMethod(Class<?> cls, String name, List<BridgeType> types, Object[] args, boolean isStatic) {
        Method found = null;
        try {
            // The exact match by the mapped classes is tried first; getMethod finds only public
            // methods, inherited ones included.
            found = cls.getMethod(name, BridgeTypeMapper.toClassArray(types));
        } catch (NoSuchMethodException e) {
            // The fallback takes the first public method with that name whose parameters accept
            // the values. Class.getMethods returns methods in no particular order, so with several
            // matching overloads the choice is not fixed.
            for (Method candidate : cls.getMethods()) {
                if (candidate.getName().equals(name) && accepts(candidate.getParameterTypes(), args)) {
                    found = candidate;
                    break;
                }
            }
        }
        // The static check applies only to static calls; on the instance path, both static and
        // instance Java methods pass.
        if (found == null || (isStatic && !Modifier.isStatic(found.getModifiers()))) {
            throw new RpcException(ErrorInfo.METHOD_NOT_FOUND, null,
                    "No " + (isStatic ? "static " : "") + "method " + cls.getName() + "." + name);
        }
        Class<?>[] parameterTypes = found.getParameterTypes();
        // Both lookup paths give a method with exactly args.length parameters. Numbers are
        // converted in place to the exact parameter types, because Method.invoke does not narrow,
        // for example, a Double to an int.
        for (int i = 0; i < args.length; i++) {
            args[i] = coerce(parameterTypes[i], args[i]);
        }
        return found;
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        // No varargs or defaulted parameters: the arity must match exactly.
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> type = parameterTypes[i];
            Object value = args[i];
            // Null fits any reference type but no primitive.
            if (value == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (type.isPrimitive()) {
                // A primitive boolean needs a Boolean; every other primitive accepts any Number
                // here and is converted later by coerce.
                if (type == boolean.class ? !(value instanceof Boolean) : !(value instanceof Number)) {
                    return false;
                }
            } else if (!type.isInstance(value) && !(Number.class.isAssignableFrom(type) && value instanceof Number)) {
                return false;
            }
        }
        return true;
    }

    private static Object coerce(Class<?> type, Object value) {
        // Non-numbers, and numbers that already fit the type, are returned unchanged.
        if (!(value instanceof Number) || type.isInstance(value)) {
            return value;
        }
        Number number = (Number) value;
        // Uses the narrowing conversions of Number: for example, 3.7 sent to an int parameter
        // becomes 3.
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        // Other targets, such as Number itself or a Number subclass not listed above, get the
        // value unchanged.
        return value;
    }

    private static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the Java method so that it becomes the error's
            // cause. A cause that is not an Exception, such as an Error, keeps the wrapper as the
            // cause instead.
            Throwable cause = e.getCause();
            throw new RpcException(ErrorInfo.INTERNAL_ERROR, cause instanceof Exception ? (Exception) cause : e,
                    method.getName() + " failed: " + cause);
        } catch (IllegalAccessException e) {
            throw new RpcException(ErrorInfo.INTERNAL_ERROR, e, method.getName() + " is not accessible");
        }
    }
}
