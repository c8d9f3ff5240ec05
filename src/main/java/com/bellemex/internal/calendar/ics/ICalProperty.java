package com.bellemex.internal.calendar.ics;

import java.util.Map;

/**
 * This class represents a parsed iCal property.
 * A property in iCalendar is defined as follows:
 *
 * <pre>
 * Property Name Parameters Property Value
 * ------------- ---------- --------------
 *
 * CATEGORIES
 * CATEGORIES;LANGUAGE=en
 * CATEGORIES;LANGUAGE=en:Friends
 * </pre>
 *
 */
public class ICalProperty {
	private final String name;
	private final String value;
	private final Map<String, String> parameters;

	public ICalProperty(String name, String value, Map<String, String> parameters) {
		this.name = name;
		this.value = value;
		// An empty map is stored as null, so parameters is either null or non-empty. A null
		// argument throws NullPointerException.
		if (!parameters.isEmpty()) {
			this.parameters = parameters;
		} else {
			this.parameters = null;
		}
	}

	/**
	 * @return The value of this property.
	 */
	public String getValue() {
		return value;
	}
}
