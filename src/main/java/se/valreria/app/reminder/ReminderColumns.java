/*
 * Names the columns of the reminders "programs" table, plus _ID from BaseColumns. COLUMNS is the
 * projection LoadRemindersTask queries with, and ReminderDbHelper builds its CREATE TABLE from
 * these same constants, so renaming one changes both the schema and the queries.
 */
package se.valreria.app.reminder;

import android.provider.BaseColumns;

/**
 * The class holds only constants and, being abstract, cannot be instantiated directly.
 */
public abstract class ReminderColumns implements BaseColumns {

    // Channel id
    public static final String COLUMN_NAME_CHANNEL_ID = "cid";

    // Channel name
    public static final String COLUMN_NAME_CHANNEL_NAME = "channel_name";

    // Program title
    public static final String COLUMN_NAME_TITLE = "title";

    // Start time
    public static final String COLUMN_NAME_START_TIME = "ts_start";

    // End time
    public static final String COLUMN_NAME_END_TIME = "ts_end";

    // Program id
    public static final String COLUMN_NAME_PROGRAM_ID = "pid";

    // Program category
    public static final String COLUMN_NAME_CATEGORY = "category";

    // Program description
    public static final String COLUMN_NAME_DESCRIPTION = "desc";

    // Season number
    public static final String COLUMN_NAME_SEASON = "season";

    // Episode number
    public static final String COLUMN_NAME_EPISODE = "episode";

    // Number of episodes
    public static final String COLUMN_NAME_EPISODES = "episodes";

    // Program body
    public static final String COLUMN_NAME_BODY = "body";

    // IMDb
    public static final String COLUMN_NAME_IMDB = "imdb";

    // Year
    public static final String COLUMN_NAME_YEAR = "year";

    // Actors
    public static final String COLUMN_NAME_ACTORS = "actors";

    // Rating
    public static final String COLUMN_NAME_RATING = "rating";

    // Genre
    public static final String COLUMN_NAME_GENRE = "genre";

    /**
     * Lists every column in the table's order. A column added to the table but not to this array
     * is left out of queries that use it. Year, actors and genre are listed here, although
     * LoadRemindersTask reads no values from them.
     */
    public static final String[] COLUMNS={_ID, COLUMN_NAME_CHANNEL_ID, COLUMN_NAME_CHANNEL_NAME,
            COLUMN_NAME_TITLE, COLUMN_NAME_START_TIME, COLUMN_NAME_END_TIME, COLUMN_NAME_PROGRAM_ID,
            COLUMN_NAME_CATEGORY, COLUMN_NAME_DESCRIPTION, COLUMN_NAME_SEASON, COLUMN_NAME_EPISODE,
            COLUMN_NAME_EPISODES, COLUMN_NAME_BODY, COLUMN_NAME_IMDB, COLUMN_NAME_YEAR,
            COLUMN_NAME_ACTORS, COLUMN_NAME_RATING, COLUMN_NAME_GENRE
    };
}
