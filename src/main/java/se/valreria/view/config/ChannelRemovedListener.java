/*
 * Reports which channel a row removal took out and its former position.
 */
package se.valreria.view.config;

import se.valreria.app.channel.Channel;

public interface ChannelRemovedListener {
	
	void onChannelRemoved(int position, Channel channel);

}
