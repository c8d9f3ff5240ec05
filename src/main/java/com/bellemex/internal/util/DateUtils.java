package com.bellemex.internal.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the W3C (ISO 8601) date and date-time values that MRAID calendar events carry, such as
 * "2025-03-24T09:00-08:00", "2025-03-24T09:00:00Z" or "2025-03-24".
 */
public class DateUtils {

	/**
	 * Tried in order. Values with a zone are normalised to the "+hhmm" form first.
	 */
	private static final String[] PATTERNS = {
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mmZ",
			"yyyy-MM-dd'T'HH:mm:ss.SSS",
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm",
			"yyyy-MM-dd"
	};

	/**
	 * Returns the parsed date, or null when the value is null or matches none of the formats. A
	 * value without a zone is read in the default time zone.
	 */
	public static Date parseDate(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		if (text.endsWith("Z") || text.endsWith("z")) {
			text = text.substring(0, text.length() - 1) + "+0000";
		} else if (text.matches(".*T.*[+-]\\d{2}:\\d{2}$")) {
			text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
		}
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}
}
