/*
 * Base for writing parsed calendars to a device calendar. Subclasses resolve the calendar URI and
 * id and insert events and reminders. saveCalendar drives those inserts for each event, and
 * hasCalendarId tells callers whether a target calendar was found.
 */
package com.bellemex.internal.calendar;

import android.content.Context;
import android.net.Uri;

import com.bellemex.internal.calendar.ics.IcsAlarm;
import com.bellemex.internal.calendar.ics.IcsCalendar;
import com.bellemex.internal.calendar.ics.IcsEvent;

/**
 * Provides an interface to access the platform specific calendar.
 */
public abstract class CalendarStore {
    protected Long calendarId;
    protected Context context;

    protected abstract Uri getCalendarUri();

    protected abstract Long queryCalendarId(Uri contentUri);

    protected abstract long addEvent(Long calendarId, CalendarEventData event);

    protected abstract void deleteReminders(Long eventId);

    protected abstract long addReminder(Long eventId, long offsetInMinutes);

    protected void saveCalendar(IcsCalendar calendar) throws CalendarException {
        for (IcsEvent event : calendar.getEvents()) {
            long id = addEvent(calendarId, new CalendarEventFromEntry(event));
            // Reminders are replaced only for events that have a start date, because each alarm's
            // offset is measured from it.
            if (event.getStartDate() != null) {
                deleteReminders(id);
                for (IcsAlarm alarm : event.getAlarms()) {
                    long minutes = alarm.getMinutesBefore(event.getStartDate());
                    addReminder(id, minutes);
                }
            }
        }
    }

    public boolean hasCalendarId() {
        return calendarId != null;
    }

}
