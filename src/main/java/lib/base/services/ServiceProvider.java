package lib.base.services;

import android.content.Context;

/**
 * Hands out services by the class they are registered under.
 */
public interface ServiceProvider<T> {

    Context getContext();

    /**
     * The service registered under clazz, or null when none is.
     */
    <I extends T> I getService(Class<?> clazz);
}
