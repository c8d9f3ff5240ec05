/*
 * Checks the calendar parsing path. An iCalendar text goes through ICalParser.parseCalendar into
 * IcsEvent objects, whose fields, times and alarms are compared with values taken from that text.
 * The private parseProperties step is called by reflection to see repeated property lines.
 * IcsDuration is checked on its own, and RecurrenceRules.toRRule is checked turning a MRAID
 * recurrence JSON into an RRULE string. The only shared state is the JVM's default time zone,
 * which the first test changes and then restores.
 */
package com.bellemex.internal.calendar.ics;

import static org.junit.Assert.assertEquals;

import com.bellemex.internal.util.RecurrenceRules;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The rules calendar ads rest on: iCalendar parsing (property lines, folding, UTC times, recurrence,
 * each alarm's own trigger as an ISO 8601 duration) and the MRAID calendar recurrence turned into
 * an RRULE.
 */
public class ICalParserTest {

    /**
     * The DESCRIPTION line is folded: its continuation starts with two spaces, and unfolding drops
     * the line break and one space, which gives "Ny dramaserie varje fredag". The second alarm
     * carries a RELATED=START parameter, so the property name has to end at the semicolon.
     */
    private static final String ICS = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n"
            + "BEGIN:VEVENT\r\nUID:1\r\nDTSTART:20250307T200000Z\r\nDTEND:20250307T213000Z\r\n"
            + "SUMMARY:Meet at the location\r\n"
            + "DESCRIPTION:Ny dramaserie\r\n  varje fredag\r\n"
            + "LOCATION:Kanal Ett\r\nRRULE:FREQ=WEEKLY;BYDAY=FR;COUNT=6\r\n"
            + "BEGIN:VALARM\r\nTRIGGER:-PT15M\r\nACTION:DISPLAY\r\nEND:VALARM\r\n"
            + "BEGIN:VALARM\r\nTRIGGER;RELATED=START:-P1DT2H\r\nACTION:DISPLAY\r\nEND:VALARM\r\n"
            + "END:VEVENT\r\nEND:VCALENDAR\r\n";

    @Test
    public void readsPropertiesFoldedLinesUtcTimesRecurrenceAndEachAlarm() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // Stockholm is UTC+1 in March, so a parser that read the Z time as local time would give
        // 19:00Z and miss the expected start; the finally block restores the device zone even if
        // parsing throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
        List<IcsEvent> events;
        try {
            events = new ICalParser().parseCalendar(ICS).getEvents();
        } finally {
            TimeZone.setDefault(device);
        }
        assertEquals(1, events.size());
        IcsEvent event = events.get(0);
        assertEquals("Meet at the location", event.getSummary());
        assertEquals("Kanal Ett", event.getLocation());
        assertEquals("Ny dramaserie varje fredag", event.getDescription());
        // For 20250307T200000Z: 2025-03-07 is 65 days after 2025-01-01 (epoch second 1735689600),
        // so 1735689600 + 65·86400 + 20·3600 = 1741377600 s.
        assertEquals(1741377600000L, event.getStartDate().getTime());
        assertEquals(90 * 60 * 1000L, event.getEndDate().getTime() - event.getStartDate().getTime());
        assertEquals("FREQ=WEEKLY;BYDAY=FR;COUNT=6", event.getRrule());
        assertEquals(15, event.getAlarms().get(0).getMinutesBefore(event.getStartDate()));
        // -P1DT2H is 24 + 2 = 26 hours, which is 1560 minutes before the start.
        assertEquals(26 * 60, event.getAlarms().get(1).getMinutesBefore(event.getStartDate()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void repeatedPropertiesKeepEachLinesValueAndNamesAreTakenLiterally() throws Exception {
        // parseProperties is private, so it is reached by reflection through its (String, String)
        // signature; the returned keys are lower case, and each list keeps its lines in input
        // order.
        Method parseProperties = ICalParser.class.getDeclaredMethod("parseProperties", String.class, String.class);
        parseProperties.setAccessible(true);
        Map<String, List<ICalProperty>> properties = (Map<String, List<ICalProperty>>) parseProperties.invoke(new ICalParser(),
                "EVENT", "BEGIN:VEVENT\r\nATTENDEE;CN=Anna:mailto:anna@example.se\r\nATTENDEE;CN=Erik:mailto:erik@example.se\r\nEND:VEVENT\r\n");
        // Each value holds a colon of its own, so the value must begin after the colon that ends
        // the name and its parameters.
        assertEquals("mailto:anna@example.se", properties.get("attendee").get(0).getValue());
        assertEquals("mailto:erik@example.se", properties.get("attendee").get(1).getValue());

        // An extra line whose name holds an unbalanced parenthesis is inserted after LOCATION; the
        // event must still parse and LOCATION must keep its value.
        String ics = ICS.replace("LOCATION:Kanal Ett\r\n", "LOCATION:Kanal Ett\r\nX-KANAL(SVT:1\r\n");
        assertEquals("Kanal Ett", new ICalParser().parseCalendar(ics).getEvents().get(0).getLocation());
    }

    @Test
    public void durationsMoveDatesBackAndForth() {
        Date start = new Date(1741377600000L);
        // -P1W1DT2H is 7·24 + 24 + 2 = 194 hours back, and PT90M5S is 5405 s forward.
        assertEquals(start.getTime() - (7 * 24 + 26) * 3600000L, new IcsDuration("-P1W1DT2H").addTo(start).getTime());
        assertEquals(start.getTime() + 90 * 60000L + 5000L, new IcsDuration("PT90M5S").addTo(start).getTime());
        assertEquals("-P1DT2H", new IcsDuration("-P1DT2H").toString());
    }

    @Test
    public void mraidRecurrenceBecomesAnRrule() {
        // The expiry's offset is dropped and its wall time kept, so +01:00 here and -05:00 below
        // both give UNTIL=20251231T235900; in daysInWeek, 1 is Monday and 7 is Sunday.
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1,15;BYMONTH=6,12;UNTIL=20251231T235900;INTERVAL=1;",
                RecurrenceRules.toRRule("{\"frequency\":\"monthly\",\"daysInMonth\":[1,15],\"monthsInYear\":[6,12],"
                        + "\"expires\":\"2025-12-31T23:59+01:00\"}"));
        assertEquals("FREQ=DAILY;UNTIL=20251231T235900;INTERVAL=1;",
                RecurrenceRules.toRRule("{\"frequency\":\"daily\",\"expires\":\"2025-12-31T23:59-05:00\"}"));
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE,SU;INTERVAL=1;",
                RecurrenceRules.toRRule("{\"frequency\":\"weekly\",\"daysInWeek\":[1,3,7]}"));
    }
}
