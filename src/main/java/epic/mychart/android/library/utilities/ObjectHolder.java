package epic.mychart.android.library.utilities;

/**
 * Holds a single object whose value can be replaced.
 * Access is not synchronized.
 */
public class ObjectHolder {
    /**
     * May hold null.
     */
    private Object value;

    public ObjectHolder(Object initialState) {
        // Goes through setValue, so setting a value has one path only.
        this.setValue(initialState);
    }

    /**
     * Gets the contained object.
     *
     * @return The contained object.
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * Sets the contained object.
     *
     * @param value The new object to be contained.
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
