/*
 * Deletes reminder rows on a background task in one of two modes, chosen by which constructor was
 * used: one program by its id, or every reminder that starts before a given time. removeReminders
 * returns true unless the delete throws.
 */
package se.valreria.app.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import se.valreria.model.FullProgram;

public class RemoveRemindersTask extends lib.common.task.BackgroundTask<Boolean> {

    private static final String TAG = RemoveRemindersTask.class.getSimpleName();

    private final Context context;
    private final FullProgram program;
    private final long startTime;

    /**
     * Leaving program null is what selects the start-time mode.
     */
    public RemoveRemindersTask(Context context, long startTime) {
        this.context = context;
        this.program = null;
        this.startTime = startTime;
    }

    /**
     * If program is null here, removeReminders falls into the time mode with startTime 0.
     */
    public RemoveRemindersTask(Context context, FullProgram program) {
        this.context = context;
        this.program = program;
        this.startTime = 0;
    }

    @Override
    protected Object doWork() {
        return removeReminders();
    }

    protected Boolean removeReminders() {

        boolean result = true;
        ReminderDbHelper dbHelper = new ReminderDbHelper(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            int affected;

            if (this.program != null) {
                // Removes every row with that program id, so several saves of one program are
                // deleted together.
                affected = db.delete(ReminderDbHelper.TABLE_NAME,
                        ReminderColumns.COLUMN_NAME_PROGRAM_ID + "=?",
                        new String[] {String.valueOf(program.getId())});
            } else {
                // The comparison is strict, so a reminder starting exactly at startTime is kept;
                // e.g. startTime 1000 removes a row at 999 but not one at 1000.
                affected = db.delete(ReminderDbHelper.TABLE_NAME,
                        ReminderColumns.COLUMN_NAME_START_TIME + "< ?",
                        new String[] {String.valueOf(startTime)});
            }

            // Deleting zero rows still counts as success.
            Log.d(TAG, "Removed " + affected + " items from reminder DB");

        } catch (Exception ex) {
            result = false;
        } finally {
            dbHelper.close();
        }

        return result;
    }
}
