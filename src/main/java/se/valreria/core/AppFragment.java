/*
 * Fragment base that caches the App in onCreate and passes getService calls to it. onResume and
 * onPause are turned into the onAppResumed and onAppPaused hooks for subclasses.
 */
package se.valreria.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class AppFragment extends Fragment {

    private App app;

    /**
     * Usable only from onCreate on, because app is null before that.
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
