/*
 * Adds one event from a bridge map. It casts the data to a HashMap, parses it into a
 * MapCalendarEvent and inserts that through the store into the store's calendarId. When the map
 * has a non-null "reminder", a reminder is inserted next. The map, event and eventId fields hold
 * one add call's state for the helper methods.
 */
package com.bellemex.internal.calendar;

import java.util.HashMap;

public class MapEventAdder extends EventAdder{

	long eventId;
	CalendarEventData event;
	HashMap map;
	
	private long insertEvent() throws CalendarException {
		long result = store.addEvent(store.calendarId, event);	
		
		// A zero id from the store is read as a failed insert.
		if (result == 0) {
			throw new CalendarException(CalendarException.ErrorCode.CALENDAR_EVENT_ADD_FAIL);
		}
		
		return result;
	}


	private HashMap toMap(Object  jsObject) throws CalendarException {
		HashMap map = null;
		try{
			map = (HashMap)jsObject;
		}catch(ClassCastException e){
			throw new CalendarException(CalendarException.ErrorCode.INVALID_CALENDAR_DATATYPE, "JSON");
		}
		return map;
	}
	


	private boolean hasReminder() throws CalendarException {
		return map.containsKey("reminder") && map.get("reminder") != null;
	}
	
	private long insertReminder() throws CalendarException{
		// the reminder is given in milliseconds
		Long reminderInMinutes =  parseReminderMillis()/(1000*60);
		
		// Minutes come from integer division of milliseconds, e.g. 900000 ms gives 15 and 90000 ms
		// gives 1.
		long result = store.addReminder(eventId,reminderInMinutes);
		if (result == 0) {
			throw new CalendarException(CalendarException.ErrorCode.CALENDAR_REMINDER_ADD_FAIL);
		}
		return result;
	}

	private long parseReminderMillis() throws CalendarException {
		long result = 0;
		try{
			// Any value type goes through toString, so a Long 900000 or the string "900000" both
			// parse, while "900000.0" throws INVALID_LONG.
			result = Long.parseLong(map.get("reminder").toString());
		}catch (NumberFormatException e) {
			throw new CalendarException(CalendarException.ErrorCode.INVALID_LONG, "reminder");
		}
		return result;
	}

	@Override
	public long add(Object data) throws CalendarException {
		map = toMap(data);
		event = new MapCalendarEvent(map);
		// The event is inserted first because the reminder needs its id; a failing reminder throws
		// after the event row already exists.
		eventId = insertEvent();
		if(hasReminder()){			
			insertReminder();
		}
		return eventId;
	}
	
}
