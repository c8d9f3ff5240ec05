/*
 * Opens the local "Reminders.db" SQLite database, which holds one programs table built from
 * ReminderColumns. The load, save and remove tasks each create one of these helpers, open the
 * database and close the helper when they finish. SQLiteOpenHelper calls onCreate the first time
 * the file is opened, and calls onUpgrade when DATABASE_VERSION is higher than the version stored
 * in the file.
 */
package se.valreria.app.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReminderDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Reminders.db";
    /**
     * Raising this runs onUpgrade on existing installs, which drops and recreates the table, so
     * every saved reminder is lost.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "programs";

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " text";
    private static final String INTEGER_TYPE = " integer";

    /**
     * The type strings begin with a space, so the pieces join cleanly; e.g. the start expands to
     * "CREATE TABLE programs (_id integer PRIMARY KEY,cid integer,channel_name text,". Because _id
     * is an integer primary key, SQLite assigns it on any insert that leaves it out.
     */
    public static final String SQL_CREATE_PROGRAM_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ReminderColumns._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_CHANNEL_ID + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_CHANNEL_NAME + TEXT_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_START_TIME + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_END_TIME + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_PROGRAM_ID + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_CATEGORY + TEXT_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_SEASON + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_EPISODE + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_EPISODES + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_BODY + TEXT_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_IMDB + TEXT_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_YEAR + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_ACTORS + TEXT_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_RATING + INTEGER_TYPE + COMMA_SEP +
                    ReminderColumns.COLUMN_NAME_GENRE + TEXT_TYPE +
                    " )";

    /**
     * In the shown code only onUpgrade uses this.
     */
    static final String SQL_DELETE_PROGRAM_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public ReminderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_PROGRAM_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base SQLiteOpenHelper implementation throws SQLiteException, so opening a file from
        // a newer version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop has to come first, because onCreate's CREATE TABLE has no IF NOT EXISTS and
        // would fail on the existing table.
        db.execSQL(SQL_DELETE_PROGRAM_TABLE);
        onCreate(db);
    }
}
