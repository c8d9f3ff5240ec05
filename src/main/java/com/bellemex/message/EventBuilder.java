package com.bellemex.message;

import java.util.Map;

import org.json.JSONObject;

public class EventBuilder {
	private String id;
	private String target;
	private String eventName;
	private Object data;

	/**
	 * Appends to the stored id, so repeated builds keep growing it. setMappingName("a") then buildStatic
	 * gives "a!"; a second call gives "a!!". The id is passed as the Event's method.
	 */
	public Event buildStatic() {
		id = id + "!";
		return new Event(id, target, eventName, data);
	}

	public EventBuilder setValue(Object data) {
		if (data!=null && data instanceof Map) {
			this.data = new JSONObject((Map<?,?>)data);
		} else {
			this.data = data;
		}
		return this;
	}

	public EventBuilder setMappingName(String id) {
		this.id = id;
		return this;
	}

	/**
	 * Same as buildStatic with suffix ":!": "a" becomes "a:!".
	 */
	public Event build() {
		id = id + ":!";
		return new Event(id, target, eventName, data);
	}

	public EventBuilder setReference(String target) {
		this.target = target;
		return this;
	}

	public EventBuilder setName(String eventName) {
		this.eventName = eventName;
		return this;
	}
}
