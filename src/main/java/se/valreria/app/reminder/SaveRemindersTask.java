/*
 * Inserts one or more programs as reminder rows on a background task, all within a single
 * transaction. The constructor wraps the varargs in a ChannelList. saveReminders maps each
 * FullProgram to ContentValues keyed by ReminderColumns and inserts it, and LoadRemindersTask
 * later reads those same columns back.
 */
package se.valreria.app.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import se.valreria.model.FullProgram;

import common.app.util.ChannelList;

public class SaveRemindersTask extends lib.common.task.BackgroundTask<Boolean> {

    private final Context context;
    private final ChannelList<FullProgram> programs;

    public SaveRemindersTask(Context context, FullProgram... programs) {
        this.context = context;
        this.programs = new ChannelList<>(programs);
    }

    @Override
    protected Object doWork() {
        return saveReminders();
    }

    protected Boolean saveReminders() {

        // Stays true unless an exception reaches the catch below.
        Boolean result = true;
        ReminderDbHelper dbHelper = new ReminderDbHelper(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // If an exception is thrown, setTransactionSuccessful is skipped and endTransaction
            // rolls back the whole batch. db.insert, however, returns -1 instead of throwing on an
            // SQL error, so a row that fails that way is skipped while the rest still commit.
            db.beginTransaction();

            for (FullProgram program: programs) {
                // No _ID is put, so SQLite assigns one, and saving the same program twice creates
                // two rows.
                ContentValues values = new ContentValues();

                values.put(ReminderColumns.COLUMN_NAME_PROGRAM_ID, program.getId());
                values.put(ReminderColumns.COLUMN_NAME_TITLE, program.getTitle());
                values.put(ReminderColumns.COLUMN_NAME_DESCRIPTION, program.getDescription());
                values.put(ReminderColumns.COLUMN_NAME_START_TIME, program.getStartTime());
                values.put(ReminderColumns.COLUMN_NAME_END_TIME, program.getEndTime());
                values.put(ReminderColumns.COLUMN_NAME_CATEGORY, program.getCategory());
                values.put(ReminderColumns.COLUMN_NAME_BODY, program.getBody());
                values.put(ReminderColumns.COLUMN_NAME_IMDB, program.getImdbUrl());
                values.put(ReminderColumns.COLUMN_NAME_SEASON, program.getSortOrder());
                values.put(ReminderColumns.COLUMN_NAME_EPISODE, program.getDuration());
                values.put(ReminderColumns.COLUMN_NAME_EPISODES, program.getYear());
                values.put(ReminderColumns.COLUMN_NAME_CHANNEL_ID, program.getChannel().getId());
                values.put(ReminderColumns.COLUMN_NAME_CHANNEL_NAME, program.getChannel().getName());
                values.put(ReminderColumns.COLUMN_NAME_RATING, program.getRating());

                db.insert(ReminderDbHelper.TABLE_NAME, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            result = false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db.endTransaction();
            dbHelper.close();
        }

        return result;
    }
}
