/*
 * A simple id and name category passed between components as a Parcelable. writeToParcel writes
 * the id and then the name, and CREATOR reads them back in that same order, so both sides must
 * change together.
 */
package se.valreria.app.category;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {
    private final int id;
    private final String name;

    public Category(int id, String name) {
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * The helpers below do the real work: createFromParcel and newArray only delegate to create
     * and newCategoryArray.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Category createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public Category[] newArray(int size) {
            return newCategoryArray(size);
        }

        public Category create(Parcel in) {
            int id = in.readInt();
            String name = in.readString();
            return new Category(id, name);
        }

        public Category[] newCategoryArray(int size) {
            return new Category[size];
        }
    };

}
