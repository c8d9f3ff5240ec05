/*
 * Collects the components of a parsed ICS calendar and sorts each into the events, tasks, journals
 * or free/busy list by its name. The product id and the version are kept as properties. Only the
 * events list can be read from outside.
 */
package com.bellemex.internal.calendar.ics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IcsCalendar {

    private ICalProperty prodIdProperty = null;
    private ICalProperty versionProperty = null;
    private List<IcsEvent> events = new ArrayList<IcsEvent>();
    private List<IcsEvent> tasks = new ArrayList<IcsEvent>();
    private List<IcsEvent> journals = new ArrayList<IcsEvent>();
    private List<IcsEvent> freeBusies = new ArrayList<IcsEvent>();

    public List<IcsEvent> getEvents() {
        return events;
    }

    public void setProdId(ICalProperty prodIdProperty) {
        this.prodIdProperty = prodIdProperty;

    }

    public void addComponent(String componentName, Map<String, List<ICalProperty>> properties, List<IcsAlarm> alarms) {

        // Matching ignores case; a name other than the four known ones still builds an IcsEvent,
        // which is then kept in no list.
        String component = componentName.toLowerCase();

        IcsEvent icsEvent;
        // IcsEvent throws ParseException when dtstart or dtend is missing or unparseable; the
        // component is then dropped and only a stack trace is printed.
        try {
            icsEvent = new IcsEvent(properties);
            if (component.equals("todo")) {
                this.tasks.add(icsEvent);
            }
            else if (component.equals("journal")) {

                this.journals.add(icsEvent);
            }
            else if (component.equals("freebusy")) {

                this.freeBusies.add(icsEvent);
            }
            else if (component.equals("event")) {

                this.events.add(icsEvent);
            }
            if (alarms != null) {
                // Alarms are set on the same object already added to a list, so the stored entry
                // sees them.
                icsEvent.setAlarms(alarms);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void setVersion(ICalProperty versionProperty) {
        this.versionProperty = versionProperty;

    }

}
