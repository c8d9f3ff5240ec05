/*
 * Holder for one calendar event's fields; subclasses fill it in and it is passed to
 * CalendarStore.addEvent implementations.
 */
package com.bellemex.internal.calendar;

import com.bellemex.internal.util.RecurrenceRules;

import java.util.Date;

public abstract class CalendarEventData {
    protected Date startDate;
    protected Date endDate;
    protected String title;
    protected String rrule;
    protected String notes;
    protected String location;
    protected RecurrenceRules.EventStatus status;
    protected RecurrenceRules.Transparency transparency;
}
