package com.bellemex.internal.calendar;

import com.bellemex.internal.calendar.ics.IcsEvent;
import com.bellemex.internal.util.RecurrenceRules;

/**
 * CalendarEventData from parsed ICS entry.
 */
public class CalendarEventFromEntry extends CalendarEventData {

    /**
     * Properties copied from parsed ICS entries.
     *
     * @param entry A parsed entry of the calendar as per the ics format.
     */
    public CalendarEventFromEntry(IcsEvent entry) {
        title = entry.getSummary();
        location = entry.getLocation();
        startDate = entry.getStartDate();
        endDate = entry.getEndDate();
        rrule = entry.getRrule();
        notes = entry.getDescription();
        // Status and transparency are fixed to CONFIRMED and OPAQUE whatever the entry says.
        status = RecurrenceRules.EventStatus.CONFIRMED;
        transparency = RecurrenceRules.Transparency.OPAQUE;
    }
}
