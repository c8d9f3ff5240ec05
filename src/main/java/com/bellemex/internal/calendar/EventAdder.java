package com.bellemex.internal.calendar;

/**
 * Adds a calendar event from some source data.
 *
 */
public abstract class EventAdder {

	protected CalendarStore store;
	/**
	 * Must be called before add, because subclasses read store directly.
	 */
	public void setStore(CalendarStore store) {
		this.store = store;
	}
	/**
	 * Adds an event to the {@link CalendarStore} from the given data.
	 * @return eventId of the added event
	 */
	public abstract long add(Object data) throws CalendarException;
	
}
