/*
 * A NameItem that travels as a Parcelable. writeToParcel writes the inherited id and name fields,
 * and CREATOR rebuilds the object from them in the same order.
 */
package se.valreria.app.config;

import android.os.Parcel;
import android.os.Parcelable;

import se.valreria.view.config.NameItem;

public class ChannelCategory extends NameItem implements Parcelable  {

    public ChannelCategory(int id, String name) {
        super(id, name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * createFromParcel reads an int and then a string, mirroring writeToParcel above. newArray
     * gives Android the typed array it needs when unparcelling arrays of these.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ChannelCategory createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public ChannelCategory[] newArray(int size) {
            return newChannelCategoryArray(size);
        }

        public ChannelCategory create(Parcel in) {
            int id = in.readInt();
            String name = in.readString();
            return new ChannelCategory(id,name);
        }

        public ChannelCategory[] newChannelCategoryArray(int size) {
            return new ChannelCategory[size];
        }
    };
}
