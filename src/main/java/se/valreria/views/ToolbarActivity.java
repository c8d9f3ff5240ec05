/*
 * Base activity that inflates the subclass's layout, installs its toolbar view as the action bar,
 * then calls setupViews.
 */
package se.valreria.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import se.valreria.R;

public abstract class ToolbarActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    /**
     * The layout must contain a view with the toolbar id.
     */
    protected abstract int getLayoutId();
    protected abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupViews();
    }
}
