/*
 * Base for services that need the App. App.getService calls setApp, which stores the first App it
 * gets and runs onAppAttached once. getApp resolves that App lazily and keeps it.
 */
package se.valreria.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public class AppHolder implements AppService {

    private App app;
    private final kotlin.Lazy appLazy$delegate = kotlin.LazyKt.lazy(
            (kotlin.jvm.functions.Function0) (new AppInitializer())
    );

    protected final void setApp(App app) {
        if (this.app == null) {
            this.app = app;
            this.onAppAttached();
        }
    }

    protected void onAppAttached() {
    }

    /**
     * Calling this before setApp throws NullPointerException; the first successful result is kept.
     */
    public final App getApp() {
        return (App) this.appLazy$delegate.getValue();
    }

    private final class AppInitializer extends Lambda implements kotlin.jvm.functions.Function0 {

        public final App resolveApp() {
            App resolved = AppHolder.this.app;
            if (resolved == null) {
                Intrinsics.throwNpe();
            }

            return resolved;
        }

        public Object invoke() {
            return this.resolveApp();
        }

        AppInitializer() {
            super(0);
        }
    }
}
