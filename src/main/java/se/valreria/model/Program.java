/*
 * Immutable, parcelable record of one broadcast program: its id, texts, start and end times, and
 * rating metadata. writeToParcel and the Parcel constructor must keep the same field order, since
 * a Parcel holds no field names. Two programs are equal when they are the same object or share
 * season, start time and title.
 */
package se.valreria.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Program implements Parcelable {

    protected final int id;
    protected final String title;
    protected final String description;
    protected final long startTime;
    protected final long endTime;
    protected final String category;
    protected final String body;
    protected final String imdbUrl;
    protected final float rating;
    protected final int duration;
    protected final int season;
    protected final int votes;
    protected final int sortOrder;
    protected final int year;

    /**
     * Trailing parameters run sortOrder, duration, year, season, votes, rating. This differs
     * from the field declaration order, and adjacent ints are easy to swap.
     */
    public Program(int id,
                   String title,
                   String description,
                   long startTime,
                   long endTime,
                   String category,
                   String body,
                   String imdbUrl,
                   int sortOrder,
                   int duration,
                   int year,
                   int season,
                   int votes,
                   float rating) {
        this.id = id;
        this.body = body;
        this.sortOrder = sortOrder;
        this.duration = duration;
        this.year = year;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.category = category;
        this.imdbUrl = imdbUrl;
        this.season = season;
        this.votes = votes;
        this.rating = rating;
    }

    protected Program(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in exactly the order
        // writeToParcel wrote them. That order is id, title, description, start, end, category,
        // body, imdbUrl, sortOrder, duration, year, season, votes, rating. Changing either side
        // alone shifts every later field.
        this(in.readInt(), in.readString(), in.readString(), in.readLong(), in.readLong(),
            in.readString(), in.readString(), in.readString(), in.readInt(),
            in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readFloat());
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        // True for the same object, or for another Program with equal season, start time and
        // title. Two Programs with season 1, start 1000 and title "News" are equal even with
        // different ids. An argument whose title is null throws NullPointerException here.
        return super.equals(o) || (o instanceof Program &&
            ((Program) o).season == this.season &&
            ((Program) o).startTime == this.startTime &&
            ((Program) o).title.equals(this.title));
    }

    public String getImdbUrl() {
        return imdbUrl;
    }

    /**
     * ReminderReceiver treats this as milliseconds through new Date, and also puts it in the
     * reminder alarm's action.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getCategory() {
        return category;
    }

    public float getRating() {
        return rating;
    }

    public int getVotes() {
        return votes;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getDuration() {
        return duration;
    }

    public int getYear() {
        return year;
    }

    /**
     * Recreates a plain Program; FullProgram has its own CREATOR that also reads its channel
     * fields.
     */
    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; FullProgram appends its channel after
        // these.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(category);
        dest.writeString(body);
        dest.writeString(imdbUrl);
        dest.writeInt(sortOrder);
        dest.writeInt(duration);
        dest.writeInt(year);
        dest.writeInt(season);
        dest.writeInt(votes);
        dest.writeFloat(rating);
    }
}
