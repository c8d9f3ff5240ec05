package com.bellemex.internal.calendar.ics;

import java.util.Date;

/**
 * Holds a reminder as minutes before the event start. Zero means the value has not been worked out
 * yet from the trigger.
 */
public class IcsAlarm {
    ICalProperty trigger;
    ICalProperty action;
    ICalProperty description;
    private int minutes;

    public IcsAlarm(){
        this(0);
    }
    /**
     *
     * @param minutesBefore number of minutes between start of event and alarm.
     */
    public IcsAlarm(int minutesBefore){
        minutes = minutesBefore;
    }
    /**
     * Create a new alarm from reminder time
     * @param reminder the time of the reminder
     * @param startDate the start of the event
     */
    public IcsAlarm(Date reminder, Date startDate) {
        this();
        // The sign is dropped, so a reminder 30 minutes before or after the start both give 30.
        long diff = (startDate.getTime() - reminder.getTime())/(1000*60);
        minutes = (int) (diff > 0 ? diff : -diff);
    }

    /**
     * Get the number of minutes before event date , defined by the trigger property
     * @param eventDate a date used to know the time reminder
     * @return long number of minutes before event, never negative.
     */
    public long getMinutesBefore(Date eventDate) {
        // Worked out once from trigger and cached; trigger must be set by then. A trigger of
        // "-PT15M" moves the date back 15 minutes and gives 15.
        if(minutes == 0){
            IcsDuration duration = new IcsDuration(trigger.getValue());
            Date triggerDate = duration.addTo(eventDate);
            long diff = (eventDate.getTime() - triggerDate.getTime() )/(1000*60);
            minutes = (int) (diff > 0 ? diff : -diff);
        }
        return minutes;
    }

    public void setProperty(String tagname, ICalProperty property) {
        // Tag names are case-sensitive and must be lowercase; other tags are ignored.
        if(tagname.equals("trigger")){
            trigger = property;
        }else if (tagname.equals("action")) {
            action = property;
        }else if (tagname.equals("description")) {
            description = property;
        }
    }

}
