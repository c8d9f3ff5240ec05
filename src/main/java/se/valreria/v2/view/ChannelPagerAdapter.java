package se.valreria.v2.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;

import common.app.util.ChannelList;

import java.util.List;

import se.valreria.app.channel.Channel;
import se.valreria.view.programlist.ProgramListFragment;

/**
 * One page per channel. The channel whose id equals channelId is flagged when its fragment is
 * built.
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {

    private final ChannelList<Channel> channels;
    private final int channelId;

    public ChannelPagerAdapter(FragmentManager fm, ChannelList<Channel> channels, int channelId) {
        super(fm);
        this.channels = channels;
        this.channelId = channelId;
    }

    @Override
    public Fragment getItem(int position) {
        Channel channel = channels.get(position);

        if (channel.getId() == channelId) {
            Log.d("##", "getItem: FIRST");
        }

        // The last argument is true only for the channel matching channelId.
        return ProgramListFragment.newInstance(channel.getId(), ProgramListFragment.SectionType.CHANNEL, channel.getId() == channelId);
    }

    /**
     * Modifies the list given to the constructor, so the caller's list changes too.
     */
    public void setChannels(List<Channel> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.channels.size();
    }

    @Override
    public long getItemId(int position) {
        // The page id is the channel id, so a page keeps its id when channels change position.
        return channels.get(position).getId();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).getName();
    }
}
