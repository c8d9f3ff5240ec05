/*
 * Checked exception carrying an ErrorCode and an optional detail string, which getErrorMessage
 * turns into readable text.
 */
package com.bellemex.internal.calendar;

public class CalendarException extends Exception{
	private String detail = "";
	/**
	 * Defaults to OK, so an exception built with the no-argument constructor counts as no failure
	 * in CalendarPlugin.hasFailure.
	 */
	private ErrorCode code = ErrorCode.OK;
	
	public CalendarException(){}
	
	public CalendarException(ErrorCode code) {
		this.code = code;
	}
	
	public CalendarException(ErrorCode code, String detail) {
		this.code = code;
		this.detail = detail;
	}
	
	public ErrorCode getCode(){
		return code;
	}
	
	/**
	 * Fills detail into the code's template, e.g. INVALID_LONG with detail "start" gives "Argument
	 * start is not a valid long datatype."; OK and both ADD_FAIL codes have no case and yield an
	 * empty string.
	 */
	public String getErrorMessage(){
		String result = "";
		switch (code) {
		case INVALID_CALENDAR_DATATYPE:
			result = "Argument is not a valid " + detail + " object.";
			break;
		case INVALID_LONG:
			result = "Argument " + detail + " is not a valid long datatype.";
			break;
		case INAVLID_STRING:
			result = "Argument " + detail + " is not a valid String datatype.";
			break;
		case ICS_PARSING_EXP:
			result = "Not a valid ICS file.";
			break;
		case NETWORK_EXCEPTION:
			result = "Network exception occured.";
			break;
		case IO_EXCEPTION:
			result = "IO exception occured. Unable to read file.";
			break;
		case FILE_NOT_FOUND:
			result = "File not found : " + detail;
			break;

		}

		return result;
	}
	
	public enum ErrorCode {
		OK,
		INVALID_CALENDAR_DATATYPE,
		INVALID_LONG,
		INAVLID_STRING,
		CALENDAR_EVENT_ADD_FAIL,
		CALENDAR_REMINDER_ADD_FAIL,
		ICS_PARSING_EXP,
		NETWORK_EXCEPTION,
		IO_EXCEPTION,
		FILE_NOT_FOUND
	}
		
}
