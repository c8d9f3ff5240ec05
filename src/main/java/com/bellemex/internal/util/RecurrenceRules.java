package com.bellemex.internal.util;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

import com.bellemex.internal.calendar.ics.IcsEvent;

/**
 * The class used to manage all components of recurrence rules handling.
 *
 */
public class RecurrenceRules {

    // Map of week day names and their number values  , used to identify the names of the days of the week.
    private static final Map<Integer, String> dayNames = new HashMap<Integer, String>();

    // Static block used to instantiate the weekDay map.
    static {

        // Keys follow 1 = Monday through 7 = Sunday; only 1 to 7 have entries.
        dayNames.put(1, "MO");
        dayNames.put(2, "TU");
        dayNames.put(3, "WE");
        dayNames.put(4, "TH");
        dayNames.put(5, "FR");
        dayNames.put(6, "SA");
        dayNames.put(7, "SU");
    }

    /**
     * Used to differentiate between event statuses.
     */
    public enum EventStatus {

        /**
         * TENTATIVE and PENDING share 0, so getValue() cannot tell them apart.
         */
        TENTATIVE(0),
        PENDING(0),
        CONFIRMED(1),
        CANCELLED(2);

        private int value;

        EventStatus(int val) {

            this.value = val;
        }

        public int getValue() {

            return value;
        }
    }

    /**
     * Used to differentiate between event transparencies.
     */
    public static enum Transparency {

        OPAQUE(0),
        TRANSPARENT(1);

        @SuppressWarnings("unused")
        private int value;

        Transparency(int val) {

            this.value = val;
        }
    }

    /**
     * Converts a JSONObject to an ICS event so the data from the JSON can be used.
     * @param json The JSON object that needs to be formatted.
     * @return formatted JSON object as an ICS file.
     * @throws ParseException if JSON object is of wrong format.
     */
    public static IcsEvent fromJson(JSONObject json) throws ParseException {
        return new IcsEvent(json);

    }

    /**
     * Creates a recurrence rule in the standard RRULE format (e.g. "FREQ=MONTHLY;BYMONTH=1,6,12;INTERVAL=1;")
     * from JSON formatted recurrence rules.
     * @param recurrenceRules Json formatted recurrence rules to be converted to standard format.
     * @return The converted data, or null if the input is blank or cannot be converted.
     */
    public static String toRRule(String recurrenceRules) {

        // Blank input returns null without any JSON parsing.
        boolean isInputBlank = StringUtils.isBlank(recurrenceRules);
        String result = null;

        try {
            if (!isInputBlank) {

                StringBuilder rruleBuilder = new StringBuilder();
                JSONObject rruleObject = new JSONObject(recurrenceRules);

                // Each part is appended only when its field is non-blank, always in this fixed
                // order.
                rruleBuilder.append(!isFieldEmpty(rruleObject, "frequency") ? "FREQ=" + rruleObject.optString("frequency") + ";" : "");
                rruleBuilder.append(!isFieldEmpty(rruleObject, "daysInWeek") ? "BYDAY=" + toByDayValue(rruleObject.optString("daysInWeek")) + ";" : "");
                // Strips the JSON array brackets: "[1,15]" becomes "1,15".
                rruleBuilder.append(!isFieldEmpty(rruleObject, "daysInMonth") ? "BYMONTHDAY=" + rruleObject.optString("daysInMonth").replaceAll("[\\[\\]]", "") + ";" : "");
                rruleBuilder.append(!isFieldEmpty(rruleObject, "monthsInYear") ? "BYMONTH=" + rruleObject.optString("monthsInYear").replaceAll("[\\[\\]]", "") + ";" : "");
                rruleBuilder.append(!isFieldEmpty(rruleObject, "daysInYear") ? "BYYEARDAY=" + rruleObject.optString("daysInYear").replaceAll("[\\[\\]]", "") + ";" : "");
                // Keeps the text before a "+hh:mm" or "-hh:mm" offset, removes '-', ',' and ':', then
                // appends seconds. For example "YYYY-MM-DDThh:mm-hh:mm" becomes "YYYYMMDDThhmm00".
                rruleBuilder.append(!isFieldEmpty(rruleObject, "expires") ? "UNTIL=" + rruleObject.optString("expires").split("[+]|-(?=\\d\\d:?\\d\\d$)")[0].replaceAll("[-,:]", "") + "00;" : "");
                // INTERVAL is always appended, so a non-null result is never empty.
                rruleBuilder.append("INTERVAL=1;");
                // Upper-cases everything, including values, so "monthly" becomes FREQ=MONTHLY.
                result = rruleBuilder.toString().toUpperCase();
            }
        } catch (Exception e) {

            result = null;

        }

        return result;

    }

    /**
     * Checks if the field is null or empty String so it can be parsed to the rRule.
     * @param jsonIcs The JSON object to be tested.
     * @param fieldName The field to be tested.
     * @return true if the field is empty .
     */
    public static boolean isFieldEmpty(JSONObject jsonIcs, String fieldName) {

        // optString returns "" for a missing key, so a missing field counts as empty.
        return StringUtils.isBlank(jsonIcs.optString(fieldName));
    }

    /**
     * Converts the days of the week to their two-letter names so they can be used by the rule parser.
     * @param days The array of days to be converted eg. [1,2,3,4,5,6] will be converted to MO,TU,WE,TH,FR,SA
     * @return String with the converted values, ready to be added to the rule
     */
    public static String toByDayValue(String days) {

        StringBuilder builder = new StringBuilder();

        if (!StringUtils.isBlank(days)) {

            // '[', ',' and ']' all act as delimiters, so "[1,2]" yields the tokens "1" and "2". A
            // token with spaces makes parseInt throw.
            StringTokenizer tokens = new StringTokenizer(days, "[,]");

            while (tokens.hasMoreTokens()) {

                builder.append(dayNames.get(Integer.parseInt(tokens.nextToken())) + ",");
            }

            // Drops the trailing comma. If no tokens were found, as with "[]", the builder is
            // empty and substring throws.
            builder = new StringBuilder(builder.toString().substring(0, builder.toString().length() - 1));
        }

        return builder.toString();
    }
}
