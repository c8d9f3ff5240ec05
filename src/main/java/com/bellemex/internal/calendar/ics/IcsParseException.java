/*
 * Checked exception type with no members beyond those inherited from Exception.
 */
package com.bellemex.internal.calendar.ics;

public class IcsParseException extends Exception{
}
