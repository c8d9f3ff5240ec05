/*
 * Takes an ics URL, downloads and parses the calendar, and inserts each event with its alarms as
 * reminders into the inherited store. add() turns download, IO and parse failures into
 * CalendarException codes and returns the id of the last inserted event. The event being inserted
 * and its id are kept in fields shared by the helper methods, so one instance handles one add at a
 * time.
 */
package com.bellemex.internal.calendar;

import com.bellemex.error.NetworkException;
import com.bellemex.internal.ad.HttpFetcher;
import com.bellemex.internal.calendar.ics.ICalParser;
import com.bellemex.internal.calendar.ics.IcsAlarm;
import com.bellemex.internal.calendar.ics.IcsCalendar;
import com.bellemex.internal.calendar.ics.IcsEvent;
import com.bellemex.internal.calendar.ics.IcsParseException;
import com.bellemex.internal.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class IcsCalendarLoader extends EventAdder {
    private final String userAgent;
    private HttpFetcher downloader;
    private IcsCalendar parsedCalendar;
    /**
     * Id of the most recently inserted event; add() returns it and treats null as nothing
     * inserted.
     */
    private Long eventId;
    private CalendarEventData event;
    
    public IcsCalendarLoader(HttpFetcher downloader, String userAgent) {
        this.downloader = downloader;
        this.userAgent = userAgent;
    }

    private IcsCalendar parseCalendar(InputStream inputStream)
            throws IcsParseException {
        try {
            String response = FileUtils.readString(inputStream);
            ICalParser calendarParser = new ICalParser();
            return calendarParser.parseCalendar(response);
        } catch (IOException e) {
            // A read failure is reported as a parse failure.
            throw new IcsParseException();
        }
    }

    private InputStream openStream(String url)
            throws NetworkException, IOException {
        return openUrl(url);
    }

    private void addEvents() throws CalendarException {
        for (IcsEvent event : parsedCalendar.getEvents()) {
            this.event = new CalendarEventFromEntry(event);
            eventId = insertEvent();
            // Reminders are added only for events with a start date, because each alarm's offset
            // is measured from it.
            if (eventId != null && this.event.startDate != null) {
                addReminders(event);
            }
        }
    }

    private void addReminders(IcsEvent event) throws CalendarException {
        // The event's existing reminders are removed before its alarms are added.
        store.deleteReminders(eventId);
        for (IcsAlarm alarm : event.getAlarms()) {
            long minutes = alarm.getMinutesBefore(event.getStartDate());
            // An insert result of 0 counts as failure and aborts the whole add; events inserted
            // earlier stay in place.
            if (store.addReminder(eventId, minutes) == 0) {
                throw new CalendarException(CalendarException.ErrorCode.CALENDAR_REMINDER_ADD_FAIL);
            }
        }
    }

    private InputStream openUrl(String address) throws IOException, NetworkException {
        return downloader.getStream(address, userAgent);
    }

    private Long insertEvent() throws CalendarException {
        // The long result is boxed, so this call by itself never yields null.
        return store.addEvent(store.calendarId, event);
    }

    private String toUrl(Object data) throws CalendarException {
        try {
            // An argument that is not a String raises ClassCastException and becomes
            // INVALID_CALENDAR_DATATYPE; null passes through.
            return (String) data;
        } catch (ClassCastException exp) {
            throw new CalendarException(
                    CalendarException.ErrorCode.INVALID_CALENDAR_DATATYPE,
                    "ICS url");
        }
    }

    /**
     * Adds an ICS calendar file provided by URL into the calendar store.
     */
    @Override
    public long add(Object data) throws CalendarException {
        String icsCalendarUrl = toUrl(data);
        try {
            InputStream ics =
                    openStream(icsCalendarUrl);
            parsedCalendar = parseCalendar(ics);
            addEvents();
            // A calendar without events inserts nothing and leaves eventId null.
            if (eventId == null) {
                throw new CalendarException(CalendarException.ErrorCode.CALENDAR_EVENT_ADD_FAIL);
            }
            // With several events, this is the id of the last one inserted.
            return eventId;
        } catch (FileNotFoundException fileExp) {
            throw new CalendarException(CalendarException.ErrorCode.FILE_NOT_FOUND,
                                 icsCalendarUrl);
        } catch (IOException e) {
            throw new CalendarException(CalendarException.ErrorCode.IO_EXCEPTION);
        } catch (NetworkException e) {
            throw new CalendarException(CalendarException.ErrorCode.NETWORK_EXCEPTION);
        } catch (IcsParseException e) {
            throw new CalendarException(CalendarException.ErrorCode.ICS_PARSING_EXP);
        }
    }
}
