package lib.base.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance per service implementation, made through its public no-arg constructor, and
 * finds it under each key class it was registered with.
 */
public class ServiceRegistry<T> {

    private final Map<Class<?>, T> instances = new HashMap<>();
    private final Map<Class<?>, T> services = new HashMap<>();

    public synchronized T get(Class<?> key) {
        return services.get(key);
    }

    /**
     * Throws when the implementation cannot be instantiated; nothing is registered then.
     */
    public synchronized void register(Class<? extends T> implementation, Class<?>... keys) throws Exception {
        T instance = instances.get(implementation);
        if (instance == null) {
            instance = implementation.getConstructor().newInstance();
            instances.put(implementation, instance);
        }
        for (Class<?> key : keys) {
            services.put(key, instance);
        }
    }
}
