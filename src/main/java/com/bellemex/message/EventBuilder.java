/*
 * Collects a mapping name, target, event name and data, then creates Event objects from them. The
 * builder keeps its state between calls, so it can produce several events.
 */
package com.bellemex.message;

import java.util.Map;

import org.json.JSONObject;

public class EventBuilder {
	private String mappingName;
	private String target;
	private String eventName;
	private Object data;

	/**
	 * The Event's method is the stored mapping name with suffix "!": setMappingName("a") then buildStatic
	 * gives "a!", on every call.
	 */
	public Event buildStatic() {
		return new Event(mappingName + "!", target, eventName, data);
	}

	/**
	 * Maps are turned into a JSONObject here so the payload serialises as an object; other values,
	 * null included, are stored unchanged.
	 */
	public EventBuilder setValue(Object data) {
		if (data!=null && data instanceof Map) {
			this.data = new JSONObject((Map<?,?>)data);
		} else {
			this.data = data;
		}
		return this;
	}

	public EventBuilder setMappingName(String mappingName) {
		this.mappingName = mappingName;
		return this;
	}

	/**
	 * Instance events get the suffix ":!", so mapping "a" gives method "a:!". A null mapping name
	 * gives "null:!".
	 */
	public Event build() {
		return new Event(mappingName + ":!", target, eventName, data);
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
