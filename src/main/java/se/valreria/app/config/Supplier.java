/*
 * A named supplier holding a list of Package items. It is parcelled as id, name, and then the
 * packages as a Parcelable array. create reads those three parts in that order, collects the array
 * back into a ChannelList and passes it to the constructor.
 */
package se.valreria.app.config;

import android.os.Parcel;
import android.os.Parcelable;

import common.app.util.ChannelList;

import java.util.ArrayList;

import se.valreria.view.config.NameItem;

public class Supplier extends NameItem implements Parcelable  {

    /**
     * The field is final and starts empty. The constructor adds the given elements to it rather
     * than storing the caller's list, and getPackages returns this live list.
     */
    private final ChannelList<Package> packages = new ChannelList<>(new Package[0]);

    public Supplier(int id, String name, ArrayList<Package> packages) {
        super(id, name);
        this.packages.addAll(packages);
    }

    public ChannelList<Package> getPackages() {
        return packages;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // create below reads an int and a string before the array, so the inherited write must
        // produce exactly those first.
        super.writeToParcel(dest, flags);
        dest.writeParcelableArray(this.packages.toArray(new Package[packages.size()]), flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Supplier createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public Supplier[] newArray(int size) {
            return newSupplierArray(size);
        }

        public Supplier create(Parcel in) {
            int id = in.readInt();
            String name = in.readString();
            // The class loader lets the Parcel rebuild the Package objects. Each element is then
            // cast back to Package, so the array must hold nothing else.
            Parcelable[] parcels = in.readParcelableArray(Supplier.class.getClassLoader());
            ChannelList<Package> packages = new ChannelList<>(new Package[0]);
            for (Parcelable parcel: parcels) {
                packages.add((Package)parcel);
            }
            return new Supplier(id, name, packages);
        }

        public Supplier[] newSupplierArray(int size) {
            return new Supplier[size];
        }
    };
}
