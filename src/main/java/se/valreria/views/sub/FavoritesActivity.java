/*
 * Hosts a top list fragment under a toolbar titled with the favorites string and a back arrow that
 * finishes the activity.
 */
package se.valreria.views.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import se.valreria.R;
import se.valreria.v2.font.FontUtils;
import se.valreria.view.programlist.ProgramListFragment;
import se.valreria.view.programlist.ToplistFragment;

public class FavoritesActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Wrapped so Calligraphy can style the fonts in this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    protected void setupToolbar() {
        // Called after setSupportActionBar, so setTitle shows the styled title on the toolbar.
        setTitle(FontUtils.spannable(getApplicationContext(), 3, getString(R.string.tab_title_favorite)));
        toolbar.setNavigationIcon(R.drawable.back_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_holder);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one already added.
        if (savedInstanceState == null) {
            ProgramListFragment fragment = ToplistFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the back slide animations whenever this activity pauses, including when it
        // finishes.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }
}
