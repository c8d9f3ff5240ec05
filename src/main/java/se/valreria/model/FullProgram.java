/*
 * A Program tied to the channel it airs on, and parcelable so it can travel in intents. The parcel
 * holds Program's fields followed by the channel's id and name. The private Parcel constructor
 * reads them back in that order and rebuilds only a bare Channel from id and name. Three sentinel
 * instances mark empty, header and ad rows.
 */
package se.valreria.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import se.valreria.app.channel.Channel;

public class FullProgram extends Program implements Parcelable {

    final Channel channel;

    /**
     * The channel comes back as a new Channel(id, name), a different object from the one written.
     */
    private FullProgram(Parcel in) {
        super(in);
        int id = in.readInt();
        String name = in.readString();
        channel = new Channel(id, name);
        Log.d("##", "read channel -> " + channel.getName() + " -> " + channel.getId());
    }

    public FullProgram(Channel channel,
                       int id,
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
                       int votes,
                       float rating) {

        // This form passes season 1.
        this(channel, id, title, description, startTime, endTime, category,
            body, imdbUrl, sortOrder, duration, year, 1, votes, rating);
    }

    public FullProgram(Channel channel,
                       int id,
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

        super(id, title, description, startTime, endTime, category,
            body, imdbUrl, sortOrder, duration, year, season, votes, rating);
        this.channel = channel;
    }

    public FullProgram(Channel channel, Program p) {
        // Copies every field of p except season, which is set to 1.
        this(channel, p.id, p.title, p.description, p.startTime,
            p.endTime, p.category,
            p.body, p.imdbUrl, p.sortOrder, p.duration,
            p.year, 1, p.votes, p.rating);
    }

    /**
     * Sentinels have no channel, id -1, null strings and times 0. Their sortOrder, duration, year
     * and votes are -1 and their season is 1. The three carry identical values, so they can be
     * told apart only by reference.
     */
    public static final FullProgram EMPTY =
        new FullProgram(null, -1, null, null, 0, 0, null,
            null, null, -1, -1, -1, -1, 0.0f);

    public static final FullProgram HEADER_ROW =
        new FullProgram(null, -1, null, null, 0, 0, null,
            null, null, -1, -1, -1, -1, 0.0f);

    public static final FullProgram AD_ROW =
        new FullProgram(null, -1, null, null, 0, 0, null,
            null, null, -1, -1, -1, -1, 0.0f);

    public static final Creator<FullProgram> CREATOR = new Creator<FullProgram>() {
        @Override
        public FullProgram createFromParcel(Parcel source) {
            return new FullProgram(source);
        }

        @Override
        public FullProgram[] newArray(int size) {
            return new FullProgram[size];
        }
    };

    public Channel getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o != null && o instanceof Program) {
                Program p = (Program) o;
                // Equal when id, start time and title match; season and channel are ignored. A
                // null title on the other object throws inside the try and yields false.
                return p.id == this.id && p.startTime == this.startTime && p.title.equals(this.title);
            }
        } catch (Exception ex) {
            //do nothing
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Needs a non-null channel.
        dest.writeInt(channel.getId());
        dest.writeString(channel.getName());
        Log.d("##", "write channel -> " + channel.getName() + " -> " + channel.getId());
    }
}
