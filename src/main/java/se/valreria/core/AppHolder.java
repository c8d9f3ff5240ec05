package se.valreria.core;

import b.b.b.g_2;
import b.b.b.h_2;
import b.b.b.k;
import b.b.b.m;

/**
 * Base for services that need the App. App.getService attaches it on each lookup.
 */
public class AppHolder implements AppService {

    private App app;
    private final b.b_2 appLazy$delegate = b.c_2.a(
            (b.b.a.a_2) (new AppInitializer())
    );

    /**
     * Only the first app is kept, and onAppAttached runs once. Later calls are ignored.
     */
    protected final void setApp(App app) {
        if (this.app == null) {
            this.app = app;
            this.onAppAttached();
        }
    }

    protected void onAppAttached() {
    }

    /**
     * Resolved through the lazy delegate from the app field set by setApp, so call it only after
     * the holder is attached.
     */
    public final App getApp() {
        b.b_2 lazy = this.appLazy$delegate;
        b.c.e_2 property = PROPERTIES[0];
        return (App) lazy.a();
    }

    private final class AppInitializer extends h_2 implements b.b.a.a_2 {

        public final App resolveApp() {
            App resolved = AppHolder.this.app;
            if (resolved == null) {
                g_2.a();
            }

            return resolved;
        }

        public Object a() {
            return this.resolveApp();
        }

        AppInitializer() {
            super(0);
        }
    }

    private static final b.c.e_2[] PROPERTIES = new b.c.e_2[] {(b.c.e_2) m.a(new k(m.a(AppHolder.class), "app", "getApp()Lse/valreria/core/App;"))};
}
