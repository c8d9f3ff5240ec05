package com.bellemex.internal.interfaces;

/**
 * Told when calendar items were saved or the user cancelled adding them.
 */
public interface WSCalendarEventListener {

	void onCalendarItemSaved();

	void onAddCalendarEventAttemptCancelled();
}
