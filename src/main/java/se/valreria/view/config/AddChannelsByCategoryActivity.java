/*
 * Same toolbar holder screen as the add-channels activity, but it titles itself for browsing by
 * category and, on first creation, places a ChannelCategoryFragment in R.id.container. The back
 * arrow finishes it and pausing plays the back-slide animation.
 */
package se.valreria.view.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import se.valreria.R;
import se.valreria.v2.font.FontUtils;
import se.valreria.views.ToolbarActivity;

public class AddChannelsByCategoryActivity extends ToolbarActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addchannels_holder;
    }

    @Override
    protected void setupViews() {
        // The title text is turned into a styled spannable by FontUtils before it reaches the
        // toolbar.
        setTitle(FontUtils.spannable(getApplicationContext(), 3, getString(R.string.title_add_by_category)));

        toolbar.setNavigationIcon(R.drawable.back_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        Log.d("#", "AddChannelsByCategoryActivity");
        super.onCreate(savedInstanceState);

        // Skipped when restoring state, because the fragment manager re-creates the fragment that
        // was already committed.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new ChannelCategoryFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Overrides the exit animation with the back-slide pair.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

}
