package com.bellemex.internal.calendar;

import com.bellemex.internal.util.RecurrenceRules.EventStatus;
import com.bellemex.internal.util.RecurrenceRules.Transparency;

import java.util.Date;
import java.util.HashMap;

/**
 * This is a bridge between javascript objects and java objects(CalendarEventData)
 * 
 *
 */
class MapCalendarEvent extends CalendarEventData{

	HashMap map;
	public MapCalendarEvent(HashMap map) throws CalendarException {
		this.map = map;
		parse();
	}

	private long getLong(String key) throws CalendarException{
		long result = 0;
		try{
			// Only boxed Long values pass; an Integer such as 5 fails the cast and a missing key the
			// unboxing, and both are reported as INVALID_LONG.
			result = (Long) map.get(key);
		}catch(ClassCastException | NullPointerException e){
			throw new CalendarException (CalendarException.ErrorCode.INVALID_LONG, key);
		}
		return result;
	}
	private String getString(String key) throws CalendarException {
		String result = "";
		try {
			// A missing key gives null here, not an error.
			result = (String) map.get(key);
		} catch (ClassCastException e) {
			throw new CalendarException(CalendarException.ErrorCode.INAVLID_STRING, key);
		}
		return result;
	}

	
	protected void parse() throws CalendarException {
		title = getString("title");
		notes = getString("description");
		location = getString("location");
		// start and end are read as epoch milliseconds.
		startDate = new Date(getLong("start"));
		endDate = new Date(getLong("end"));	
		// Status and transparency are fixed; the map cannot set them.
		status = EventStatus.CONFIRMED;
		transparency = Transparency.OPAQUE;
	}
	
	
}
