/*
 * Base value holder with a name, a string value and an enabled flag that subclasses fill through
 * the public setters from their constructors; enabled starts false.
 */
package com.bellemex.internal.layout;

public class Item {

	private String name;
	private boolean enabled;

	private String value;

	public Item() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String _value) {
		value = _value;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
