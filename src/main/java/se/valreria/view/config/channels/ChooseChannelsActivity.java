/*
 * Hosts ChannelListFragment below a toolbar whose back arrow finishes the activity. The fragment
 * reads its mode from this activity's intent extras, so whoever starts it must supply them. The
 * base context is wrapped by Calligraphy so inflated views get its font handling.
 */
package se.valreria.view.config.channels;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import se.valreria.R;
import se.valreria.v2.font.FontUtils;
import se.valreria.views.ToolbarActivity;

public class ChooseChannelsActivity extends ToolbarActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_channeledit_holder;
    }

    @Override
    protected void setupViews() {
        setTitle(FontUtils.spannable(getApplicationContext(), 3, "Välj Kanaler"));
        toolbar.setNavigationIcon(R.drawable.back_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("#","ChooseChannelsActivity");
        super.onCreate(savedInstanceState);

        // On recreation the framework restores the fragment itself, so adding it again would stack
        // a second list.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();

            fragmentManager.beginTransaction()
                    .add(R.id.container, new ChannelListFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replaces the pending transition with the back-slide animations on every pause, including
        // when the back arrow finishes the activity.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }
}
