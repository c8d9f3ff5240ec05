/*
 * Holds one calendar event with its title, place, times, recurrence, status and alarms, built
 * either from parsed ICS properties or from an ad's JSON event. The ICS constructor takes the
 * first value of each property and requires both dates, throwing ParseException otherwise. The
 * JSON constructor reads named fields and fills nothing unless both start and end are present.
 * Getters expose the values, and getStatus maps the status name to the provider's status value.
 */
package com.bellemex.internal.calendar.ics;

import com.bellemex.internal.mraid.MraidController;
import com.bellemex.internal.mraid.MraidController.CalendarField;
import com.bellemex.internal.util.DateUtils;
import com.bellemex.internal.util.RecurrenceRules;
import com.bellemex.internal.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class IcsEvent {

    private String description;
    private String action;
    private String summary;
    private String location;
    private String rrule;
    private String status;
    /**
     * True after the ICS constructor returns, and after the JSON constructor only when both start
     * and end were non-blank.
     */
    private boolean valid;
    private Date startDate;
    private Date endDate;
    List<IcsAlarm> alarms;

    public IcsEvent(Map<String, List<ICalProperty>> properties) throws ParseException {
        this.description = getProperty(properties, "description", "");
        this.action = getProperty(properties, "action", "");
        this.summary = getProperty(properties, "summary", "");
        this.location = getProperty(properties,"location","");
        // An ICS RRULE value is already the rule the calendar provider takes; none gives null.
        this.rrule = getProperty(properties,"rrule",null);
        this.valid = true;
        // Both dates are required, and a missing one throws ParseException; status is never set
        // here, so getStatus falls back to CONFIRMED.
        startDate = parseDate(properties, "dtstart");
        endDate = parseDate(properties, "dtend");

    }
    public IcsEvent(JSONObject eventData) {
        if(eventData != null){
            String stringStart = eventData.optString(MraidController.calendarFieldName(CalendarField.START));
            String stringEnd = eventData.optString(MraidController.calendarFieldName(CalendarField.END));
            // With either date blank nothing is read, which leaves all fields null and valid
            // false.
            if(!StringUtils.isBlank(stringStart) && !StringUtils.isBlank(stringEnd)){
                startDate = DateUtils.parseDate(stringStart);
                endDate = DateUtils.parseDate(stringEnd);
                location = eventData.optString(MraidController.calendarFieldName(CalendarField.LOCATION));
                summary = eventData.optString(MraidController.calendarFieldName(CalendarField.SUMMARY));
                description = eventData.optString(MraidController.calendarFieldName(CalendarField.DESCRIPTION));

                valid = true;
                status = eventData.optString(MraidController.calendarFieldName(CalendarField.STATUS));
                rrule = eventData.optString(MraidController.calendarFieldName(CalendarField.RECURRENCE));
                rrule = RecurrenceRules.toRRule(rrule);

                String reminder = eventData.optString(MraidController.calendarFieldName(CalendarField.REMINDER));
                if(!StringUtils.isBlank(reminder)){
                    alarms = new ArrayList<IcsAlarm>();
                    // A whole number is taken as milliseconds, e.g. "600000" gives a 10-minute
                    // alarm; otherwise a parseable date gives an alarm set to the absolute gap in
                    // minutes to the start, and a value that is neither leaves alarms as an empty
                    // list.
                    if(StringUtils.isInteger(reminder)){
                        // the reminder is given in milliseconds
                        int reminderMinutes = Integer.parseInt(reminder)/(1000*60);
                        alarms.add(new IcsAlarm(reminderMinutes));
                    }else if(DateUtils.parseDate(reminder)!=null){
                        alarms.add(new IcsAlarm(DateUtils.parseDate(reminder),this.startDate));
                    }
                }
            }
        }
    }

    private String getProperty( Map<String, List<ICalProperty>> properties, String propertyName, String defaultValue) {
        // Only the first value of a repeated property is used; an absent or empty list gives the
        // default.
        List<ICalProperty> property = properties.get(propertyName);
        if(property == null || property.isEmpty()){
            return defaultValue;
        }else{
            return property.get(0).getValue();
        }
    }

    private Date parseDate(Map<String, List<ICalProperty>> properties, String propertyName) throws ParseException {
        // A property whose value is exactly INVALID is handled the same way as a missing one.
        final String defValue = "INVALID";
        String dateString = getProperty(properties, propertyName,defValue);
        if(dateString.equals(defValue)){
            throw new ParseException("Invalid date on the ICS file", 0);
        }else{
            // The value must begin with yyyyMMdd'T'HHmmss. It is UTC when it ends with Z, else it
            // is read in the default time zone (TZID is ignored); a date-only value throws
            // ParseException.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            if (dateString.endsWith("Z")) simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat.parse(dateString);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setAlarms(List<IcsAlarm> alarms) {
        this.alarms = alarms;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
    public String getSummary() {
        return summary;
    }
    public String getLocation() {
        return location;
    }
    public String getRrule() {
        return rrule;
    }
    /**
     * The calendar provider's status value for the status name ("tentative", "confirmed", ...);
     * CONFIRMED when none or an unknown one was given.
     */
    public int getStatus() {
        // status is null when the ICS constructor was used; equalsIgnoreCase(null) is false, so
        // the fallback below applies.
        for (RecurrenceRules.EventStatus eventStatus : RecurrenceRules.EventStatus.values()) {
            if (eventStatus.name().equalsIgnoreCase(status)) {
                return eventStatus.getValue();
            }
        }
        return RecurrenceRules.EventStatus.CONFIRMED.getValue();
    }
    public List<IcsAlarm> getAlarms() {
        // Null unless setAlarms was called or the JSON event had a non-blank reminder.
        return alarms;
    }
    public boolean isValid() {
        return valid;
    }
}
