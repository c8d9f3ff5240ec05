package se.valreria.model;

import common.app.util.ItemList;

/**
 * Channel entry with id -1, name "Ad" and an empty program list.
 */
public class AdItem extends ChannelProgram {
    public AdItem() {
        super(-1, "Ad", new ItemList<>(new Program[0]));
    }
}
