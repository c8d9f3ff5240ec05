/*
 * An Item whose constructor just sets the inherited name, value (taken from _text) and enabled
 * flag.
 */
package com.bellemex.internal.layout;

public class SimpleItem extends Item {

	public SimpleItem(String _name, String _text, boolean _enabled) {
		setName(_name);
		setValue(_text);
		setEnabled(_enabled);
	}
}
