/*
 * Stores a result set's Parcelable items in a Bundle and rebuilds the set from one. toBundle and
 * the Bundle constructor use the same key.
 */
package epic.mychart.android.library.customobjects;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A {@link ResultSet} of Parcelable objects that can be kept in a Bundle.
 */
public class ParcelableResultSet<T extends Parcelable> extends ResultSet<T> {
    private static final String KEY_ITEMS = "items";

    public ParcelableResultSet() {
    }

    public ParcelableResultSet(Bundle bundle) {
        if (bundle != null) {
            // The Bundle needs this class loader to find the item classes when it unparcels them.
            bundle.setClassLoader(getClass().getClassLoader());
            ArrayList<T> list = bundle.getParcelableArrayList(KEY_ITEMS);
            if (list != null) {
                items.addAll(list);
            }
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The items are copied into an ArrayList because putParcelableArrayList takes only an
        // ArrayList.
        bundle.putParcelableArrayList(KEY_ITEMS, new ArrayList<>(items));
        return bundle;
    }
}
