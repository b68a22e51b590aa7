package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of objects read from a web service response.
 */
public class ResultSet<T> {
    protected final List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    public List<T> getObjects() {
        return items;
    }

    public List<T> getData() {
        return items;
    }

    public boolean hasData() {
        return !items.isEmpty();
    }
}
