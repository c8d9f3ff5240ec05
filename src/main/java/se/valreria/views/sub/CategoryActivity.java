/*
 * Shows one program category in a single list fragment under a back-arrow toolbar, using the
 * category name and id from the launching intent's extras.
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

public class CategoryActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private String categoryName;

    /**
     * Wraps the base context so the Calligraphy library can apply custom fonts to inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    protected void setupToolbar() {
        // Must run after categoryName is set and the toolbar is the action bar, so the styled
        // title lands on the toolbar.
        setTitle(FontUtils.spannable(getApplicationContext(), 3, categoryName));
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
        // Read before super.onCreate; the intent must carry extras, and the name falls back to
        // Kategori when absent.
        categoryName = getIntent().getExtras().getString("category_name", "Kategori");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_holder);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();

        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            int category_id = getIntent().getExtras().getInt("category_id", 100);
            ProgramListFragment fragment = ProgramListFragment.newInstance(category_id, ProgramListFragment.SectionType.CATEGORY, false);
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }
}
