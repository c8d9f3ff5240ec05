/*
 * Channel id and name, filled either by Gson from JSON or by the constructor, and passed between
 * components as a Parcelable. equals and hashCode both depend on the id and the name together, so
 * channels behave consistently as set members and map keys.
 */
package se.valreria.app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Channel implements Parcelable {

    /**
     * Gson reads this from a "cid" key, or from "id" when that is the key present.
     */
    @Expose
    @SerializedName(value = "cid", alternate = "id")
    private int cid;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Gson can call this no-argument constructor and then set the fields by reflection.
     */
    public Channel() {

    }

    public Channel(int cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public int getId() {
        return cid;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object object) {
        // Channels are equal when their ids match and their names are both null or equal; e.g.
        // (5,"News") equals (5,"News") but not (5,null). A null argument or any other type goes to
        // Object.equals and returns false.
        if (object instanceof Channel) {
            Channel other = (Channel)object;
            return (this.cid == other.cid && (this.name == null ? other.name == null : this.name.equals(other.name)));
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // From the same id and name that equals compares.
        return 31 * cid + (name == null ? 0 : name.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match create below: an int, then a string.
        dest.writeInt(cid);
        dest.writeString(name);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return newChannelArray(size);
        }

        public Channel create(Parcel in) {
            int cid = in.readInt();
            String name = in.readString();
            return new Channel(cid,name);
        }

        public Channel[] newChannelArray(int size) {
            return new Channel[size];
        }
    };

}
