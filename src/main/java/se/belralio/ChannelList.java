/*
 * Holds a mutable list of Channel objects that callers fill in place through the list the getter
 * returns.
 */
package se.belralio;

import java.util.ArrayList;

import se.valreria.app.channel.Channel;

public final class ChannelList {
  private final ArrayList<Channel> channels = new ArrayList<>();

  public ChannelList() {
  }

  public ArrayList<Channel> getChannels() {
    return channels;
  }
}
