/*
 * Downloads an iCalendar file, asks the user to confirm its events and writes them to the device
 * calendar. addEvents starts DownloadEventsTask only when the store has a calendar id. That task
 * fetches and parses the file in the background, then either reports the failure to the error
 * listener or shows a confirmation dialog that lists each event. Confirming starts SaveEventsTask,
 * which saves through the CalendarStore in the background and then shows a success dialog or
 * reports the error. Dialogs are shown through the handler, and the confirmation dialog is
 * bracketed by ModalTracker begin and end calls.
 */
package com.bellemex.internal.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.bellemex.error.ErrorType;
import com.bellemex.error.NetworkException;
import com.bellemex.error.SdkException;
import com.bellemex.internal.ad.HttpFetcher;
import com.bellemex.internal.ad.ModalTracker;
import com.bellemex.internal.calendar.ics.ICalParser;
import com.bellemex.internal.calendar.ics.IcsCalendar;
import com.bellemex.internal.calendar.ics.IcsEvent;
import com.bellemex.internal.calendar.ics.IcsParseException;
import com.bellemex.internal.interfaces.WSCalendarEventListener;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.listener2.RequestErrorListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.List;

/**
 * Manages the interaction between the SDK and the Android Calendar provider.
 */
public final class CalendarManager {
    /**
     * Sent with both the request-URL fetch and the calendar download.
     */
    private final String userAgent;
    private Context context;
    private HttpFetcher downloader;
    /**
     * Created on the constructing thread, so dialog work is posted to that thread's looper;
     * create() must therefore be called on a thread that has a looper, normally the main thread.
     */
    private Handler handler;
    private RequestErrorListener errorListener;
    private WSCalendarEventListener calendarListener;

    /**
     * Built once in the constructor; its calendar id decides whether addEvents does anything.
     */
    private final CalendarStore calendarStore;

    private CalendarManager(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
        downloader = new HttpFetcher();
        handler = new Handler();
        // createStore reads context, so context must be assigned before this call.
        calendarStore = createStore();
    }

    private CalendarStore createStore() {
        return new AndroidCalendarStore(context);
    }

    /**
     * Creates a CalendarManager to add events defined in iCalendar (ics) files.
     *
     * @param context Android context.
     * @param userAgent User-Agent of the downloads.
     * @return A CalendarManager instance.
     */
    public static CalendarManager create(Context context, String userAgent) {
        return new CalendarManager(context, userAgent);
    }

    /**
     * Sets an error listener to the calendar manager for receiving notifications of errors during
     * calendar event processing.
     *
     * @param errorListener Error listener.
     */
    public void setErrorListener(RequestErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Sets an event listener to the calendar manager for receiving notifications related to
     * calendar events.
     *
     * @param listener Event listener.
     */
    public void setCalendarListener(WSCalendarEventListener listener) {
        this.calendarListener = listener;
    }

    /**
     * Downloads and adds events present in the ics calendar file.
     *
     * @param url URL of the calendar file.
     * @param requestUrl Request URL passed to the downloader before the calendar file is fetched.
     */
    public void addEvents(String url, String requestUrl) {
        // Without a calendar id the request is dropped: no task starts and no listener is called.
        if (calendarStore.hasCalendarId()) {
            DownloadEventsTask downloadEvents = new DownloadEventsTask();
            downloadEvents.attachListener(errorListener);
            // The calendar file URL goes first and the request URL second; downloadEvents reads
            // them by index in that order.
            downloadEvents.execute(url, requestUrl);
        }
    }

    /**
     * Runnable that cancels a dialog; the click handlers post it through the handler instead of
     * cancelling inline.
     */
    private class CancelDialogTask implements Runnable {
        DialogInterface dialog;

        CancelDialogTask(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            dialog.cancel();
        }
    }

    /**
     * Saves the confirmed calendar off the main thread; the outcome is kept in error and acted on
     * in showSuccess.
     */
    private class SaveEventsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Assigned by a runnable posted from onPreExecute, so it is set only after that runnable
         * has run.
         */
        ProgressDialog progressDialog;
        IcsCalendar events;
        private Exception error;

        public SaveEventsTask(IcsCalendar events) {
            this.events = events;
        }

        /**
         * Storing the exception instead of letting it escape doInBackground lets a failed save
         * reach showSuccess on the main thread.
         */
        protected Void saveEvents(Void... voids) {
            try {
                calendarStore.saveCalendar(events);
            } catch (CalendarException | RuntimeException exception) {
                // A RuntimeException when the provider refuses the rows, for example without the
                // calendar permission.
                error = exception;
            }
            return null;
        }

        protected void showSuccess(Void aVoid) {
            // Posted through the same handler as the onPreExecute runnable and queued behind it,
            // so progressDialog has already been created when this runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    // A failed save goes to the error listener instead of the success dialog.
                    if (error != null) {
                        if (errorListener != null) {
                            errorListener.onRequestFailed(SaveEventsTask.this, ErrorType.SDK_ERROR, error.getMessage(), error);
                        }
                        return;
                    }
                    // The success dialog cannot be cancelled; only its button closes it, after it
                    // notifies the calendar listener.
                    new AlertDialog.Builder(context).setTitle(
                            "Add calendar events").setMessage("Event(s) added successfully.")
                                                    .setCancelable(false).setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (calendarListener != null) {
                                        calendarListener.onCalendarItemSaved();
                                    }

                                    handler.post(new CancelDialogTask(dialog));
                                }
                            }).show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return saveEvents(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showSuccess(aVoid);
        }

        @Override
        protected void onPreExecute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog =
                            ProgressDialog.show(context, "", "Saving calendar events...", true);
                }
            });
        }
    }

    /**
     * Downloads and parses the calendar in the background, then shows the confirmation on the main
     * thread. Failures are recorded in error and failed instead of being thrown, and the parsed
     * calendar is null in that case.
     */
    private class DownloadEventsTask extends AsyncTask<String, Void, IcsCalendar> {
        AlertDialog.Builder confirmDialog;
        ProgressDialog progressDialog;
        private RequestErrorListener errorListener;
        private Exception error;
        /**
         * Set by downloadEvents on each caught failure; showConfirmation checks it before it uses
         * the calendar.
         */
        private boolean failed = false;

        public DownloadEventsTask() {
        }

        private IcsCalendar parseEvents(InputStream stream)
                throws IOException, IcsParseException {
            // Reads the whole response into one string before parsing.
            String response = FileUtils.readString(stream);
            ICalParser calendarParser = new ICalParser();
            return calendarParser.parseCalendar(response);
        }

        private InputStream openStream(String url, String requestUrl)
                throws IOException, NetworkException {
            return fetchStream(url, requestUrl);
        }

        private InputStream fetchStream(String url, String requestUrl)
                throws IOException, NetworkException {
            // The request URL is fetched first and its bytes are ignored; only the second fetch
            // supplies the calendar.
            downloader.getBytes(requestUrl, userAgent);
            return downloader.getStream(url, userAgent);
        }

        private String buildMessage(final IcsCalendar calendar) throws CalendarException {
            List<IcsEvent> events = calendar.getEvents();
            // Both formats follow the device's locale, and the time format also follows its
            // 12/24-hour setting.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            StringBuilder eventDetail = new StringBuilder();

            // Each event adds a summary line, then one line with the start date and time, a dash,
            // and the end date and time.
            for (IcsEvent event : events) {
                eventDetail.append(event.getSummary()).append("\n")
                           .append(dateFormat.format(event.getStartDate())).append(" ")
                           .append(timeFormat.format(event.getStartDate())).append(" - ")
                           .append(dateFormat.format(event.getEndDate())).append(" ")
                           .append(timeFormat.format(event.getEndDate())).append("\n");
            }
            // With no events the message is empty, so the dialog shows no text.
            return eventDetail.toString().length() > 0 ?
                    "Are you sure you want to add following event(s)? \n"
                            + eventDetail.toString() : "";
        }

        protected IcsCalendar downloadEvents(String... urls) {
            try {
                // Parsing also runs here in the background, so a parse error is recorded the same
                // way as a network or IO error.
                InputStream inputStream = openStream(urls[0], urls[1]);
                return parseEvents(inputStream);
            } catch (IOException e) {
                error = e;
                failed = true;
            } catch (NetworkException e) {
                error = e;
                failed = true;
            } catch (IcsParseException e) {
                error = e;
                failed = true;
            }
            // Reached only after a caught failure.
            return null;
        }

        protected void attachListener(RequestErrorListener listener) {
            // Copies the manager's error listener when the task is created, so a later
            // setErrorListener call does not change where this task reports.
            errorListener = CalendarManager.this.errorListener;
        }

        protected void showConfirmation(final IcsCalendar calendar) {
            // The progress dialog exists only if the posted onPreExecute runnable has already run,
            // and its dismissal is posted as well.
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }

            if (failed) {
                if (errorListener != null) {
                    ErrorType errorType = ErrorType.SDK_ERROR;
                    // An SdkException supplies its own error type; any other failure is reported
                    // as SDK_ERROR.
                    if (error instanceof SdkException) {
                        errorType = (((SdkException) error).getErrorType());
                    }

                    errorListener.onRequestFailed(this, errorType, error.getMessage(), error);
                }
            } else {
                // A cancelled task shows nothing and notifies no one.
                if (!isCancelled()) {
                    confirmDialog = new AlertDialog.Builder(context);
                    confirmDialog.setTitle("Add calendar events");

                    String calendarEvents = "";
                    try {
                        calendarEvents = buildMessage(calendar);
                    } catch (CalendarException e) {
                        errorListener.onRequestFailed(this, ErrorType.SDK_ERROR, e.getErrorMessage(), e);
                    }

                    confirmDialog.setOnDismissListener(
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Ends the modal section begun just before show(), whichever
                                    // button closed the dialog.
                                    ModalTracker.getInstance().endModal();
                                }
                    });

                    confirmDialog.setMessage(calendarEvents)
                                 .setCancelable(false)
                                 .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         // Confirming closes this dialog and starts the save,
                                         // which shows its own progress dialog.
                                         handler.post(new CancelDialogTask(dialog));

                                         new SaveEventsTask(calendar)
                                                 .execute();
                                     }
                                 })
                                 .setNegativeButton("Cancel",
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 // Cancelling only notifies the listener; nothing is
                                                 // saved.
                                                 if (calendarListener != null) {
                                                     calendarListener
                                                             .onAddCalendarEventAttemptCancelled();
                                                 }
                                                 handler.post(new CancelDialogTask(dialog));
                                             }
                                         }
                                 );

                    // beginModal and show run together on the handler's thread and pair with
                    // endModal in the dismiss listener.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ModalTracker.getInstance().beginModal();
                            confirmDialog.show();
                        }
                    });
                }
            }
        }

        @Override
        protected IcsCalendar doInBackground(String... urls) {
            return downloadEvents(urls);
        }

        @Override
        protected void onPostExecute(IcsCalendar iCalendar) {
            showConfirmation(iCalendar);
        }

        @Override
        protected void onPreExecute() {
            // Unlike the saving dialog, this progress dialog can be cancelled by the user; it is
            // created on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(
                            context, "",
                            "Downloading calendar events...", true, true
                    );
                }
            });
        }
    }
}
