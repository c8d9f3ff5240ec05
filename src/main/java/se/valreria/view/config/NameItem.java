/*
 * A parcelable id and display name, used for list rows and passed between screens as intent
 * extras.
 */
package se.valreria.view.config;

import android.os.Parcel;
import android.os.Parcelable;

public class NameItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Reads the int id and then the name, the same order writeToParcel writes them; changing
        // one without the other would mix up the fields.
        public NameItem readFromParcel(Parcel in) {
            int id = in.readInt();
            String name = in.readString();
            return new NameItem(id, name);
        }

        public NameItem[] createArray(int size) {
            return new NameItem[size];
        }

        @Override
        public NameItem createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public NameItem[] newArray(int size) {
            return createArray(size);
        }

    };

    protected final String name;

    protected final int id;

    public NameItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only the id is returned, so an item with id 7 prints as "7".
        return String.valueOf(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

}
