/*
 * Immutable record, with no setters, of one request's stage, passed to InteractionListener.
 */
package com.obvezo.tm1data.interaction;

/**
 * The state of one TM1 request, with the error message of a failed one.
 */
public class InteractionEvent {
	/**
	 * emptyUrl is reported apart from failed, so code switching on the type must handle four
	 * cases.
	 */
	public enum EventType { begin, end, failed, emptyUrl }

	private String requestName;
	private EventType type;
	private String message;

	public InteractionEvent(String requestName, EventType type, String message) {
		this.requestName = requestName;
		this.type = type;
		this.message = message;
	}

	public String getRequestName() {
		return requestName;
	}

	public EventType getType() {
		return type;
	}

	/** Null when there is nothing to tell the user. */
	public String getMessage() {
		return message;
	}
}
