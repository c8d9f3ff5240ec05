/*
 * Shows a tabbed pager of channels that opens on the channel id it was given. The pager starts
 * empty in onCreate. Each resume subscribes to the channel store's sorted channels, and each
 * emitted list replaces the adapter's channels. The first emission also picks the starting page
 * and binds the tabs, and the id is saved so that recreation returns to the same channel.
 */
package se.valreria.views.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.List;

import common.app.util.ChannelList;
import rx.functions.Action1;
import se.belralio.ChannelStore;
import se.valreria.R;
import se.valreria.app.channel.Channel;
import se.valreria.core.App;
import se.valreria.v2.font.FontUtils;
import se.valreria.v2.view.ChannelPagerAdapter;

public class ChannelActivity extends AppCompatActivity
{
    private static final String TAG = ChannelActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ChannelPagerAdapter adapter;
    private ViewPager viewPager;
    private int channelId;
    /**
     * Set after the first channel list arrives, so later lists only refresh the pages.
     */
    private boolean initialized;

    /**
     * Wraps the base context for Calligraphy's font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_holder);

        // A saved id takes precedence over the intent, and -1 marks that no id was given.
        if(savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channel_id", -1);
        } else {
            channelId = getIntent().getIntExtra("channel_id", -1);
        }

        viewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.channel_tabs);
        // Starts with no channels so the pager has an adapter before the store answers.
        adapter = new ChannelPagerAdapter(getFragmentManager(), new ChannelList<>(new Channel[0]), channelId);
        viewPager.setAdapter(adapter);


        SpannableStringBuilder spannable = FontUtils.spannable(getApplicationContext(), 3, getString(R.string.title_activity_channels));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(spannable);
        toolbar.setNavigationIcon(R.drawable.back_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the back slide animations whenever this activity pauses.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

            final ChannelStore store = ((App) getApplication()).getService(ChannelStore.class);
            store.getSortedChannels()
                    .subscribe(new Action1<List<Channel>>() {

                        @Override
                        public void call(List<Channel> channels) {
                            // The position is the index of the id among the store's selected ids,
                            // or -1 if the id is not among them.
                            final int chosenPosition = store.getSelectedIds().indexOf(channelId);

                            adapter.setChannels(channels);

                            if(!initialized) {
                                initialized = true;

                                // The page is chosen before the tabs are bound, and the tab font
                                // is applied only after setupWithViewPager has created the tabs.
                                viewPager.setCurrentItem(chosenPosition);
                                tabLayout.setupWithViewPager(viewPager);
                                FontUtils.applyFontToTabs(tabLayout, getApplicationContext(), 0);
                            }
                        }
                    });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the id so that onCreate reads it back after recreation.
        outState.putInt("channel_id", channelId);
        super.onSaveInstanceState(outState);
    }
}
