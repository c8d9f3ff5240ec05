/*
 * Pairs a list of SimpleItem groups with a list of MediaResource items.
 */
package com.bellemex.internal.layout;

import java.util.ArrayList;
import java.util.List;

public class ItemBundle {

	private List<SimpleItem> groups;

	private List<MediaResource> items;

	/**
	 * Null lists are replaced by new empty ArrayLists, and since both setters are private,
	 * getGroups and getItems never return null afterwards. A non-null list is kept by reference,
	 * so later adds made here also show up in the caller's list.
	 */
	public ItemBundle(List<SimpleItem> _groups, List<MediaResource> _items) {
		setGroups(_groups != null ? _groups
				: new ArrayList<SimpleItem>());
		setItems(_items != null ? _items
				: new ArrayList<MediaResource>());
	}

	private void setGroups(List<SimpleItem> _groups) {
		groups = _groups;
	}

	private void setItems(List<MediaResource> _items) {
		items = _items;
	}

	public List<SimpleItem> getGroups() {
		return groups;
	}

	public void addGroup(SimpleItem _group) {
		if (groups != null) {
			groups.add(_group);
		}
	}

	public void addItem(MediaResource _item) {
		if (items != null) {
			items.add(_item);
		}
	}

	public List<MediaResource> getItems() {
		return items;
	}

	/**
	 * Example: built with null items, this returns false until addItem adds one.
	 */
	public boolean hasItems() {
		return items != null && items.size() > 0;
	}

	public boolean hasGroups() {
		return groups != null && groups.size() > 0;
	}
}
