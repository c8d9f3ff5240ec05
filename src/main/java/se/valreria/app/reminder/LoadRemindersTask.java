/*
 * Reads every saved reminder row from the reminders database and rebuilds each one as a
 * FullProgram with its own Channel. doWork runs this on the background task and returns the list.
 * ReminderDbHelper opens the database and ReminderColumns names the columns that are read. Rows
 * come back in whatever order the query yields, with no filter or sort.
 */
package se.valreria.app.reminder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import se.valreria.app.channel.Channel;
import se.valreria.model.FullProgram;

import common.app.util.ChannelList;

public class LoadRemindersTask extends lib.common.task.BackgroundTask<ChannelList<FullProgram>> {

    private final Context context;

    public LoadRemindersTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doWork() {
        return loadReminders();
    }

    /**
     * Each call creates its own helper and closes it in finally, so every run opens and closes its
     * own connection.
     */
    protected ChannelList<FullProgram> loadReminders() {
        ReminderDbHelper dbHelper = new ReminderDbHelper(context);

        // On first use SQLiteOpenHelper runs onCreate, so a fresh install yields an empty table
        // and an empty list rather than an error.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ChannelList<FullProgram> programs = new ChannelList<>(new FullProgram[0]);

        try {

            // With every other argument null there is no WHERE, GROUP BY, HAVING or ORDER BY, so
            // all rows are returned with every column listed in COLUMNS.
            Cursor cursor = db.query(ReminderDbHelper.TABLE_NAME,
                    ReminderColumns.COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {

                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
                // the catch below then stops the loop with the rows gathered so far.
                int pid = cursor.getInt(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_PROGRAM_ID));
                String title = cursor.getString(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_TITLE));
                String desc = cursor.getString(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_DESCRIPTION));
                long ts_start = cursor.getLong(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_START_TIME));
                long ts_end = cursor.getLong(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_END_TIME));
                String category = cursor.getString(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_CATEGORY));
                String body = cursor.getString(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_BODY));
                String imdb = cursor.getString(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_IMDB));
                int season = cursor.getInt(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_SEASON));
                int episode = cursor.getInt(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_EPISODE));
                int episodes = cursor.getInt(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_EPISODES));
                int channel_id = cursor.getInt(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_CHANNEL_ID));
                float rating = cursor.getFloat(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_RATING));
                String channel_name = cursor.getString(
                        cursor.getColumnIndexOrThrow(ReminderColumns.COLUMN_NAME_CHANNEL_NAME));

                // Each reminder gets a fresh Channel built from the stored id and name, not a
                // shared instance.
                Channel channel = new Channel(channel_id, channel_name);

                FullProgram program = new FullProgram(channel, pid, title, desc, ts_start,
                        ts_end, category, body, imdb, season, episode, episodes, 0, rating);

                programs.add(program);
            }

            cursor.close();

        } catch (Exception ex) {
            // Return the programs read so far
        } finally {
            // This runs on both the success and the failure path, so the helper is closed either
            // way.
            dbHelper.close();
        }

        // The list is never null; it is empty when the table has no rows or the first row fails.
        return programs;
    }
}
