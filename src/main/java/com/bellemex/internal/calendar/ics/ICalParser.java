package com.bellemex.internal.calendar.ics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles the parsing of an iCalendar object.
 */
public class ICalParser {

	// List of property names for the specified component (calendar, event, to-do, etc)
	private HashMap<String, String> propertyPatterns;
	/**
	 * Matches experimental property names: "x-" followed by anything up to the first ':' or ';'.
	 * It is appended to every component's list below.
	 */
	private String xPropertyPattern = "x-[^:;]+";
	private String namePattern = "[\\w]+[^:;]+";

	public ICalParser() {
		initPropertyPatterns();
	}

	/**
	 * Keys are the component name after "BEGIN:V", lower-cased, because parseProperties
	 * lower-cases the type before the lookup.
	 */
	private void initPropertyPatterns() {
		propertyPatterns = new HashMap<String, String>();
		propertyPatterns.put("event", "dtstamp|uid|dtstart|" +
									"class|created|description|geo|last-mod|" +
									"location|organizer|priority|seq|status|" +
									"summary|transp|url|recurid|" +
									"rrule|dtend|duration|attach|attendee|" +
									"categories|comment|contact|exdate|rstatus|" +
									"related|resources|rdate|" +
									xPropertyPattern + "|" + namePattern);

		propertyPatterns.put("freebusy", "dtstamp|uid|contact|dtstart|" +
										"dtend|organizer|url|" +
										"attendee|comment|freebusy|rstatus|" +
										xPropertyPattern + "|" + namePattern);

		propertyPatterns.put("journal", "dtstamp|uid|class|created|" +
										"dtstart|last-mod|organizer|recurid|" +
										"seq|status|summary|url|rrule|" +
										"attach|attendee|categories|comment|" +
										"contact|description|exdate|related|" +
										"rdate|rstatus|" +
										xPropertyPattern + "|" + namePattern);

		propertyPatterns.put("todo", "dtstamp|uid|class|completed|" +
									"created|description|dtstart|geo|" +
									"last-mod|location|organizer|percent|" +
									"priority|recurid|seq|status|" +
									"summary|url|rrule|due|duration|attach|" +
									"attendee|categories|comment|contact|exdate|" +
									"rstatus|related|resources|rdate|" +
									xPropertyPattern + "|" + namePattern);

		propertyPatterns.put("alarm", "trigger|action|description|" + xPropertyPattern + "|" + namePattern);
	}

	/**
	 * Parse a list of VALARM components from the event
	 * component.
	 */
	private List<IcsAlarm> parseAlarms(String ical) {
		// The lazy "+?" stops at the first END:VALARM, so consecutive alarms come out as separate
		// matches. Without DOTALL, each (.*\r?\n) consumes exactly one line, with either CRLF or
		// LF endings.
		ArrayList<String> alarms = findAllMatches(ical, "BEGIN:VALARM\\r?\\n(.*\\r?\\n)+?END:VALARM", 0);
		List<IcsAlarm> parsedAlarms = new ArrayList<IcsAlarm>();

		for (String alarm: alarms) {
			IcsAlarm icsAlarm = new IcsAlarm();
			String patternStr = "^(" + propertyPatterns.get("alarm") + ")[:;].*";
			ArrayList<String> alarmProperties = findAllMatches(alarm, patternStr, 0);
			for (String prop: alarmProperties) {
				String propName = prop.replaceAll("[:;].*$", "");
				icsAlarm.setProperty(propName.toLowerCase(), parseProperty(propName, alarm));
			}
			parsedAlarms.add(icsAlarm);
		}

		return parsedAlarms;
	}

	/**
	 * Parse the component name.
	 */
	private String parseComponentName(String ical) {
		// Gives the text after "BEGIN:V" up to whitespace; for example, "BEGIN:VEVENT" gives
		// "EVENT". A NullPointerException follows if the text has no such line, because matchFirst
		// then returns null.
		Matcher matchComponent = matchFirst(ical, "BEGIN:V([^\\s]+)");
		String componentName = matchComponent.group(1);

		return componentName;
	}

	/**
	 * Parse all properties for the specified component.
	 * The properties allowed depend on the component type.
	 */
	private Map<String, List<ICalProperty>> parseProperties(String type, String ical) {
		// Unfold the content
		ical = ical.replaceAll("\\r?\\n[ \\t]", "");
		// Remove Begin: and End: components
		ical = ical.replaceAll("(^BEGIN|^END):.*", "");

		// Find the current component and its properties
		String patternStr = "^(" + propertyPatterns.get(type.toLowerCase()) + ")[:;].*";
		// Each match runs from a listed property name to the end of its line.
		ArrayList<String> propertyLines = findAllMatches(ical, patternStr, 0);

		// Stays null rather than empty when no property line matches, and parseCalendar then skips
		// the component.
		Map<String, List<ICalProperty>> propertiesMap = null;

		if (propertyLines != null && !propertyLines.isEmpty()) {
			propertiesMap = new HashMap<String, List<ICalProperty>>();
			// Create each ICalProperty from its own line and add it to the map
			for (String line: propertyLines) {
				String propName = line.replaceAll("[:;].*$", "");
				List<ICalProperty> props = propertiesMap.get(propName.toLowerCase());
				if (props == null) {
					props = new ArrayList<ICalProperty>();
					propertiesMap.put(propName.toLowerCase(), new ArrayList<ICalProperty>());
				}
				props.add(parseProperty(propName, line));
				propertiesMap.put(propName.toLowerCase(), props);
			}
		}
		return propertiesMap;
	}

	/**
	 * Parse the specified iCalendar file.
	 * In the current implementation, this method
	 * throws an exception only when the calendar
	 * object does not contain a begin and end tag.
	 */
	public IcsCalendar parseCalendar(String ical) throws IcsParseException{

		// Each VCALENDAR block replaces cal, so only the last block in the input is returned.
		IcsCalendar cal = null;
		//Get all the calendar objects
		ArrayList<String> calendars = findAllMatches(ical, "BEGIN:VCALENDAR\\r?\\n(.*\\r?\\n)+?END:VCALENDAR", 0);

		// If there are no calendars, throw an exception
		if (calendars == null || calendars.isEmpty()) {
			// Thrown when no complete BEGIN:VCALENDAR ... END:VCALENDAR block is found.
			throw new IcsParseException();
		}

		for (String currCal: calendars) {
			cal = new IcsCalendar();
			//Get the version and prodid properties for the calendar
			cal.setVersion(parseProperty("VERSION", currCal));
			cal.setProdId(parseProperty("PRODID", currCal));

			// Drops the outer BEGIN line. Otherwise the component pattern below would match the
			// whole VCALENDAR block as one component, and matches do not overlap, so the nested
			// components would never be found.
			ical = currCal.replaceAll("BEGIN:VCALENDAR\\r?\\n", "");

			//Get each component from the calendar object
			String patternStr = "BEGIN:(V.*?)\\r?\\n(.*\\r?\\n)+?END:\\1";
			// The backreference \1 requires END to name the same component as its BEGIN. A VEVENT
			// holding a VALARM therefore ends at END:VEVENT, and the nested VALARM is not matched
			// on its own.
			ArrayList<String> vComponents = findAllMatches(ical, patternStr, 0);

			for (String component: vComponents) {

				String componentName = parseComponentName(component);
				Map<String, List<ICalProperty>> componentProperties = parseProperties(componentName, component);
				// Alarms are searched only inside this component's text.
				List<IcsAlarm> alarms = parseAlarms(component);

				if (componentProperties != null) {
					cal.addComponent(componentName, componentProperties, alarms);
				}
			}
		}

		return cal;
	}

	/**
	 * Parse an individual property and return the
	 * parsed representation.
	 */
	public ICalProperty parseProperty(String name, String ical)
	{
		ical = ical.trim();
		ICalProperty prop = null;
		// Group 2 is zero or more ";key=value" parameters and group 3 is the value up to the end
		// of the line. For example, "CATEGORIES;LANGUAGE=en:Friends" gives ";LANGUAGE=en" and
		// "Friends". Matching is case-sensitive and takes the first occurrence anywhere in the
		// text.
		Pattern patternProp = Pattern.compile("(" + Pattern.quote(name) + ")((?:;[^=]*=[^;:\n]*)*):([^\n\r]*)");
		Matcher match = patternProp.matcher(ical);

		// The method returns null when no line matches.
		if (match.find()){

			String value = match.group(3);
			Map<String, String> parameters = new HashMap<String, String>();
			String params = match.group(2);
			if (params.length() > 0) {
				// substring(1) drops the leading ';' so the split yields no empty first entry.
				String[] paramPairs = params.substring(1).split(";");
				for (String keyVal: paramPairs) {
					// "KEY=a=b" keeps only "a". "KEY=" and a bare name such as "A" in ";A;B=c"
					// have no second part and are stored with the key as their value.
					String[] keyAndVal = keyVal.split("=");
					if (keyAndVal.length > 1) {
						parameters.put(keyAndVal[0], keyAndVal[1]);
					} else {
						parameters.put(keyAndVal[0], keyAndVal[0]);
					}
				}
			}

			prop = new ICalProperty(name, value, parameters);
		}

		return prop;
	}

	/**
	 * The findAllMatches method returns a list of all
	 * matches for a regular expression in an ical file.
	 *
	 * @param ical The iCal file to match against.
	 * @param patternStr The regex to match against.
	 * @param group The index of the group collected from each match.
	 */
	public ArrayList<String> findAllMatches(String ical, String patternStr, int group){
		ArrayList<String> lines = new ArrayList<String>();
		// Matching is case-insensitive, and ^ and $ match at every line.
		Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(ical);

		while (matcher.find()) {
			lines.add(matcher.group(group));
		}

		return lines;
	}

	/**
	 * Find the first match of a regular expression in the
	 * iCalendar file. This is a convenience method that
	 * wraps the Java Pattern and Matcher.
	 */
	public Matcher matchFirst(String ical, String patternStr) {
		// Unlike findAllMatches, this match is case-sensitive and not MULTILINE. It returns null
		// when nothing matches.
		Pattern pattern = Pattern.compile(patternStr);
		Matcher results = pattern.matcher(ical);
		boolean found = results.find();
		if (found) {
			return results;
		} else {
			return null;
		}
	}

}
