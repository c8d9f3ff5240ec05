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
    /**
     * Null until a calendar is found; hasCalendarId reports this.
     */
    protected Long calendarId;
    protected Context context;

    protected abstract Uri getCalendarUri();

    protected abstract Long queryCalendarId(Uri contentUri);

    protected abstract long addEvent(Long calendarId, CalendarEventData event);

    protected abstract void setCalendarId(Long eventId);

    protected abstract long addReminder(Long calendarId, long offsetInMinutes);

    /**
     * Events are added in order. Alarms become reminders only for events with a start date,
     * because alarm offsets count from the start.
     */
    protected void saveCalendar(IcsCalendar calendar) throws CalendarException {
        for (IcsEvent event : calendar.getEvents()) {
            long id = addEvent(calendarId, new CalendarEventFromEntry(event));
            if (event.getStartDate() != null) {
                setCalendarId(id);
                for (IcsAlarm alarm : event.getAlarms()) {
                    long millis = alarm.getMinutesBefore(event.getStartDate());
                    addReminder(id, millis);
                }
            }
        }
    }

    /**
     * CalendarManager downloads nothing while this is false.
     */
    public boolean hasCalendarId() {
        return calendarId != null;
    }

}
