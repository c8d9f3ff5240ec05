/*
 * Adds calendar events from a URL and data through a CalendarManager built from the context and
 * the script engine's calendar settings. The ad is paused just before addEvents. Any of the three
 * listener callbacks resumes it: an error, a cancelled attempt or a saved item. If create returns
 * null, nothing is paused or added.
 */
package com.bellemex.adspace.tasks;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.error.ErrorType;
import com.bellemex.internal.calendar.CalendarManager;
import com.bellemex.internal.interfaces.WSCalendarEventListener;
import com.bellemex.listener2.RequestErrorListener;

public class OpenConnectionTask implements Runnable {

    private AdSpaceView adSpace;
    private final String url;
    private final String data;

    public OpenConnectionTask(AdSpaceView adSpace, String url, String data) {
        this.adSpace = adSpace;
        this.url = url;
        this.data = data;
    }

    @Override
    public void run() {
            try {
                CalendarManager calAdpter = CalendarManager
                        .create(adSpace.getContext(), adSpace.getState().getScriptEngine()
                                .getCalendarSettings());
                    if (calAdpter != null) {
                        // The error is reported to the ad space before resuming, so a failed add
                        // still unpauses the ad.
                        calAdpter.setErrorListener(new RequestErrorListener() {
                            @Override
                            public void onRequestFailed(final Object source, final ErrorType errorType, final String message,
                                                        final Exception error) {
                                adSpace.reportError(errorType, message, error);
                                adSpace.resumeAd();
                            }
                        });
                        calAdpter.setCalendarListener(new WSCalendarEventListener() {
                            @Override
                            public void onAddCalendarEventAttemptCancelled() {
                                adSpace.resumeAd();
                            }

                            @Override
                            public void onCalendarItemSaved() {
                                adSpace.resumeAd();
                            }
                        });

                        // Both listeners are attached before pausing and adding, so a callback
                        // fired during addEvents finds them in place and resumes the ad.
                        adSpace.pauseAd();

                        calAdpter.addEvents(url, data);
                    }
            } catch (Exception e) {
                // Failures while adding the calendar event are ignored.
            }
        }

}
