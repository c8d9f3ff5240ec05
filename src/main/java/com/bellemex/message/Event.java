/*
 * Notification for an event, made of a method, an optional target, an event name and a data
 * payload. It is built from an IncomingMessage, whose first param is the event name and whose
 * second is optional data, or directly by EventBuilder. getParams flattens it back into the list
 * that Notification2.toJson serialises.
 */
package com.bellemex.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bellemex.core.channel.EventType;
import com.bellemex.core.channel.IncomingMessage;

public class Event extends Notification2 {
	private String target;
	private String eventName;

	private Object data;

	public Event() {
		super();
	}

	/**
	 * For STATIC_EVENT and INSTANCE_EVENT, params[0] must be a String, and an empty params array
	 * throws on get(0). Any other event type leaves the name and data null.
	 */
	public Event(IncomingMessage message) {
		super();
		String eventName = null;
		Object data = null;
		EventType type = message.getType();
		List<Object> params = Arrays.asList(message.getParams());
		switch (type) {
		case STATIC_EVENT:
			eventName = (String) params.get(0);
			if (params.size() > 1)
				data = params.get(1);
			break;

		case INSTANCE_EVENT:
			eventName = (String) params.get(0);
			if (params.size() > 1)
				data = params.get(1);
			break;
		default:
			break;
		}

		this.method = message.getMethod();
		this.target = message.getTarget();
		this.eventName = eventName;
		this.data = data;
	}

	public Event(String method, String target, String eventName, Object data) {
		super();
		this.method = method;
		this.target = target;
		this.eventName = eventName;
		this.data = data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getEventName() {
		return eventName;
	}

	public Object getData() {
		return data;
	}

	/**
	 * The order is target (only if set), then name, then data, and a null name or null data is
	 * sent as an empty string. For example, target "t1", name "click" and no data give ["t1",
	 * "click", ""].
	 */
	public Object[] getParams() {
		List<Object> params = new ArrayList<Object>();
		if (target != null) {
			params.add(target);
		}
		params.add(eventName == null ? "" : eventName);
		params.add(data == null ? "" : data);
		return params.toArray(new Object[params.size()]);
	}

}
