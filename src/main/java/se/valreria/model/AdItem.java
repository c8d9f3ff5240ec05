/*
 * A channel row with id -1, name "Ad" and an empty program list.
 */
package se.valreria.model;

import common.app.util.ChannelList;

public class AdItem extends ChannelProgram {
    public AdItem() {
        super(-1, "Ad", new ChannelList<>(new Program[0]));
    }
}
