/*
 * Main activity with a navigation drawer and a content frame. Drawer clicks arrive in onClick: the
 * guide, blog and settings items swap a tagged fragment into the frame, reusing one the
 * FragmentManager still holds, record the item id in menuStack and highlight it. The support,
 * contact and ads items open an email chooser or a web page, and the social items open a link with
 * a web fallback. onBackPressed pops the fragment back stack together with menuStack to restore
 * the previous highlight, and onCreate selects the guide item so the app opens on the guide.
 */
package se.valreria;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.bellemex.AdSpace;

import se.valreria.v2.view.BlogFragment;
import se.valreria.view.config.MyChannelsFragment;
import se.valreria.views.MainFragment;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Ids of the screen items opened, in click order; onClick adds one per screen switch, and
     * onBackPressed pops it and peeks at what remains to choose the highlight.
     */
    private common.app.util.ChannelList<Integer> menuStack;

    private Intent createEmailIntent(String to, String subject, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the matching activities to ones that handle email; a null cc
        // leaves EXTRA_CC unset.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    private void highlightMenuItem(View item) {
        int selectedColor = getResources().getColor(R.color.menu_background_selected);
        item.setBackgroundColor(selectedColor);
        item.setSelected(true);
    }

    private void resetMenuItem(View item) {
        // Reads the theme's selectableItemBackground so a reset item looks untouched; 0 is used if
        // the attribute is missing, and the TypedArray is recycled after reading.
        TypedArray attributes = obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int background = attributes.getResourceId(0, 0);
        item.setBackgroundResource(background);
        item.setSelected(false);
        attributes.recycle();
    }

    private void updateMenuSelection(int selected) {
        // The three screen items are cleared before the selected view is highlighted, so at most
        // one of them appears selected.
        resetMenuItem(findViewById(R.id.menu_item_guide));
        resetMenuItem(findViewById(R.id.menu_item_blog));
        resetMenuItem(findViewById(R.id.menu_item_settings));

        highlightMenuItem(findViewById(selected));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.inflateMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Links the toolbar's navigation button to the drawer; syncState then makes its icon match
        // the drawer's current open state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);


        navigationView.setNavigationItemSelectedListener(this);


        // Handle clicks
        navigationView.findViewById(R.id.menu_item_guide).setOnClickListener(this);
        navigationView.findViewById(R.id.menu_item_blog).setOnClickListener(this);
        navigationView.findViewById(R.id.menu_item_settings).setOnClickListener(this);
        navigationView.findViewById(R.id.menu_item_support).setOnClickListener(this);
        navigationView.findViewById(R.id.menu_item_contact).setOnClickListener(this);
        navigationView.findViewById(R.id.menu_item_ads).setOnClickListener(this);
        navigationView.findViewById(R.id.menu_item_fb).setOnClickListener(this);
        navigationView.findViewById(R.id.menu_item_twitter).setOnClickListener(this);

        // Init menu stack
        menuStack = new common.app.util.ChannelList< Integer >( new Integer[0] );

        // Set up initial view
        onClick(navigationView.findViewById( R.id.menu_item_guide ));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Hands runtime permission results on to AdSpace; nothing else here handles them.
        AdSpace.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the date button is handled: it toggles the date bar between visible and gone and
        // returns true; any other item returns false.
        boolean handled = false;

        // Pressed date button
        if (item.getItemId() == R.id.action_date) {
            Toolbar dateBar = (Toolbar) findViewById(R.id.datebar);
            if (dateBar.getVisibility() == View.VISIBLE) {
                dateBar.setVisibility(View.GONE);
            } else {
                dateBar.setVisibility(View.VISIBLE);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Process events triggered by navigation views and nav components like a float or overflow menu.
     *
     * @param item The menu item selected.
     *
     * @return True if the event was consumed, false if the default implementation should handle
     * it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }




    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first. With more than one back-stack entry the top fragment
        // is popped, then menuStack; if an id remains it is highlighted, e.g. guide then blog
        // leaves guide highlighted. If the pop yields null or the stack ends empty, the default
        // back handling runs.
        if ( drawer.isDrawerOpen(GravityCompat.START) ) {
            drawer.closeDrawer(GravityCompat.START);
        } else if( getFragmentManager().getBackStackEntryCount() > 1 ){
            getFragmentManager().popBackStack();

            // Handle menu stack
            if( menuStack != null &&
                    menuStack.pop() != null &&
                    !menuStack.isEmpty() ) {

                // Go to last click
                updateMenuSelection( menuStack.peek() );

            } else {
                // Go to previous screen
                super.onBackPressed();
            }



        } else {
            // Just a window laying on top
            getFragmentManager().popBackStack();
            super.onBackPressed();
        }
    }

    public void openUrl( String url ) {
        // Opens the address in whichever app handles ACTION_VIEW for it, using the enter and leave
        // animations.
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setData(Uri.parse(url));
        Bundle options = ActivityOptions.makeCustomAnimation(this, R.anim.enter, R.anim.leave).toBundle();
        startActivity( openIntent, options );
    }

    @Override
    public void onClick(View v) {

        Fragment fragment = null;
        String tag = null;

        Log.d("Main", "onClick: CLICKETY CLICK");

        int selected_id = v.getId();
        updateMenuSelection(selected_id);

        if( selected_id == R.id.menu_item_guide) {
            // An existing fragment with this tag is reused; the same tag is passed to replace
            // below, so the next click finds it again.
            fragment = getFragmentManager().findFragmentByTag("main");
            if (fragment == null) {
                fragment = new MainFragment();
            }
            this.menuStack.add( selected_id );
            tag = "main";
        } else if( selected_id == R.id.menu_item_blog ) {
            fragment = getFragmentManager().findFragmentByTag("blog");
            if(fragment == null) {
                fragment = new BlogFragment();
            }
            this.menuStack.add( selected_id );
            tag = "blog";
        } else if( selected_id == R.id.menu_item_settings ) {
            fragment = getFragmentManager().findFragmentByTag("sort");
            if( fragment == null ) {
                fragment = MyChannelsFragment.newInstance();
            }
            this.menuStack.add( selected_id );
            tag = "sort";
        } else if( selected_id == R.id.menu_item_support ) {
            Intent intent = createEmailIntent("support@tvguide.example", "Support från Android-appen", null);
            // resolveActivity returns null when no installed app accepts the email intent; the
            // information page then opens in a browser instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Maila supporten"));
            } else {
                openUrl("http://www.tvguide.example/information");
            }
        } else if( selected_id == R.id.menu_item_contact ) {
            Intent intent = createEmailIntent("redaktionen@tvguide.example", "Redaktionen från Android-appen", null);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Maila redaktionen"));
            } else {
                openUrl("http://www.tvguide.example/information");
            }
        } else if( selected_id == R.id.menu_item_ads ) {
            Intent intent = createEmailIntent("sales@tvguide.example", "Annonsering i Android-appen", null);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Maila annonseringsavdelningen"));
            } else {
                openUrl("http://www.tvguide.example/information");
            }
        } else if( selected_id == R.id.menu_item_fb ) {
            // startActivity throws ActivityNotFoundException when nothing handles the intent; the
            // catch then opens the https page through openUrl.
            try {
                Intent facebookIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/TvGuideApp") );
                startActivity( facebookIntent );
            } catch( Exception e ) {
                openUrl("https://www.facebook.com/TvGuideApp");
            }
        } else if( selected_id == R.id.menu_item_twitter ) {
            try {
                // This scheme needs the Twitter app; without it startActivity throws and the catch
                // opens the follow page on the web.
                Intent twitterIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=12345678") );
                Bundle options = ActivityOptions.makeCustomAnimation(this, R.anim.enter, R.anim.leave).toBundle();
                startActivity( twitterIntent, options );
            } catch( Exception e ) {
                openUrl("https://twitter.com/intent/follow?original_referer=android&screen_name=TvGuideApp");
            }
        }

        // A new fragment has no tag until its commit, so fragment.getTag() names the back-stack
        // entry only for reused fragments.
        if( fragment != null ) {
            // While menuStack holds a single id, as for the first screen opened from onCreate, the
            // fragment goes in without animations; later switches use the fade animators for
            // enter, exit and both pop directions.
            if(menuStack.size() > 1 ) {
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.alpha_up, R.animator.alpha_down, R.animator.alpha_up, R.animator.alpha_down);
                // From Android 8 a transaction may start the new fragment before the old one stops;
                // My channels saves the selection in onStop, before the guide's tabs fetch with it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    transaction.setReorderingAllowed(false);
                }
                transaction
                        .replace(R.id.main_frame, fragment, tag)
                        .addToBackStack(fragment.getTag())
                        .commit();
            } else {
                // The first screen is added to the back stack as well, so onBackPressed sees one
                // entry while only that screen has been shown.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_frame, fragment, tag)
                        .addToBackStack(fragment.getTag())
                        .commit();
            }
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }
}
