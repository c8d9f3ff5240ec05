/*
 * Same as AppFragment but for a ListFragment. The App is cached in onCreate, getService forwards
 * to it, and onResume and onPause call the hooks after the framework's own handling.
 */
package se.valreria.core;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;

public class AppListFragment extends ListFragment {

    private App app;

    /**
     * Needs onCreate to have run first.
     */
    protected <I extends AppService> I getService(Class<?> clazz) {
        return app.getService(clazz);
    }

    protected void onAppResumed() {

    }

    protected void onAppPaused() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (app == null) {
            Activity activity = getActivity();
            app = (App) activity.getApplication();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onAppPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        onAppResumed();
    }
}
