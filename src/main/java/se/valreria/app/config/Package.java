/*
 * A NameItem with a Parcelable CREATOR that reads an int id and then a string name. It declares no
 * writeToParcel of its own, so the bytes come from NameItem, and that write order must match
 * create.
 */
package se.valreria.app.config;

import android.os.Parcel;
import android.os.Parcelable;

import se.valreria.view.config.NameItem;

public class Package extends NameItem implements Parcelable {

    public Package(int id, String name) {
        super(id, name);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Package createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public Package[] newArray(int size) {
            return newPackageArray(size);
        }

        public Package create(Parcel in) {
            int id = in.readInt();
            String name = in.readString();
            return new Package(id,name);
        }

        public Package[] newPackageArray(int size) {
            return new Package[size];
        }
    };
}
