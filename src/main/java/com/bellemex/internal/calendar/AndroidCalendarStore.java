/*
 * Writes events and reminders into the Android calendar provider through the app's
 * ContentResolver, and finds the calendar to write into. The constructor resolves calendarId once,
 * from the first visible calendar the provider lists. Each insert returns the new row id, parsed
 * from the URI the provider answers with. deleteReminders removes the reminders of an event by its
 * id.
 */
package com.bellemex.internal.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

public class AndroidCalendarStore extends CalendarStore {

	/**
	 * Projection with _ID first, so queryCalendarId can read the id from column 0.
	 */
	private final String[] columns = { CalendarContract.Calendars._ID, CalendarContract.Calendars.VISIBLE };

	public AndroidCalendarStore(Context context) {
		super();
		this.context = context;
		// Has to follow the context assignment, since queryCalendarId gets the resolver from
		// context; calendarId stays null when no visible calendar is found.
		this.calendarId = queryCalendarId(getCalendarUri());
	}

	@Override
	protected long addReminder(Long eventID, long reminderInMinutes) {
	
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Reminders.EVENT_ID, eventID);
		values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		values.put(CalendarContract.Reminders.MINUTES, reminderInMinutes);
		// The provider answers with the new row's URI, whose last path segment is the numeric
		// reminder id, e.g. .../reminders/42 gives 42.
		return  Long.parseLong(contentResolver.insert(CalendarContract.Reminders.CONTENT_URI,values).getLastPathSegment());
		
	}

	@Override
	protected long addEvent(Long calendarId, CalendarEventData event) {
		
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		
		values.put(CalendarContract.Events.TITLE, event.title);
		values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
		values.put(CalendarContract.Events.DESCRIPTION, event.notes);
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.RRULE, event.rrule);
		values.put(CalendarContract.Events.STATUS,event.status.getValue());
		// The start and end below are absolute epoch milliseconds; the zone recorded for the event
		// is the device default.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			
		// A null start or end leaves that column out of the insert rather than writing a value.
		if (event.startDate != null ) {
			values.put(CalendarContract.Events.DTSTART, event.startDate.getTime() );
		}
		if (event.endDate != null ) {
			values.put(CalendarContract.Events.DTEND, event.endDate.getTime() );
		}
		
		return Long.parseLong(contentResolver.insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
	}

	@Override
	protected Long queryCalendarId(Uri calendarSource) {

		Long result = null;

		ContentResolver contentResolver = context.getContentResolver();
		// Only calendars with VISIBLE equal to 1 qualify; no sort order is passed, so the
		// provider's row order decides which one comes first.
		Cursor cur = contentResolver.query(calendarSource, columns, "visible=1", null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				result = cur.getLong(0);
			}
			// The cursor is closed whether or not a row was found; a null cursor or an empty
			// result returns null.
			cur.close();
		}

		return result;
	}

	@Override
	protected void deleteReminders(Long eventId) {
		
		ContentResolver contentResolver = context.getContentResolver(); 
		// removes the reminders stored for the given event id
		String[] whereArgs = {String.valueOf(eventId)};
		// Binding the id as an argument removes every reminder row of that event, however many
		// there are.
		contentResolver.delete(CalendarContract.Reminders.CONTENT_URI, "event_id = ?", whereArgs);
	}

	@Override
	protected Uri getCalendarUri() {
		return CalendarContract.Calendars.CONTENT_URI;
	}

}
