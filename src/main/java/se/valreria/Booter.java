/*
 * Boot screen activity. While resumed it listens on the default EventBus and starts BootService
 * with the load action. On BOOT_COMPLETE it opens Main with slide animations and finishes itself;
 * on BOOT_ERROR it shows a short error snackbar and stays open.
 */
package se.valreria;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.valreria.core.App;
import se.valreria.v2.boot.BootAction;
import se.valreria.v2.boot.BootService;

public class Booter extends AppCompatActivity {

    private App app;

    @BindView( R.id.booter_logo ) protected View logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booter);

        app = (App) getApplication();
        ButterKnife.bind( this );
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before starting the load means the activity is subscribed when the result is
        // posted; since onPause unregisters, each resume starts the load again.
        EventBus.getDefault().register( this );
        BootService.start( this, "action_load" );
    }

    @Subscribe
    public void onEvent( BootAction msg) {
        if (BootAction.BOOT_COMPLETE == msg) {

            Bundle options = ActivityOptions.makeCustomAnimation( this, R.anim.go_slide_in, R.anim.go_slide_out )
                            .toBundle();

            startActivity(
                    new Intent(getApplicationContext(), Main.class),
                    options );

            // finishAfterTransition needs API 21; older versions finish at once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.finishAfterTransition();
            } else {
                this.finish();
            }
        } else if ( BootAction.BOOT_ERROR == msg ) {
            // Anchored to the logo view bound in onCreate; the screen stays open, and loading runs
            // again on the next resume.
            Snackbar
                    .make( this.logo, R.string.booter_error_text, Snackbar.LENGTH_SHORT )
                    .show();
        }
    }
}
