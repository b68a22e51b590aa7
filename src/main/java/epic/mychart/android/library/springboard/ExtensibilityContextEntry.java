package epic.mychart.android.library.springboard;

/**
 * A plain (not encrypted) context item (type, name, value) sent along when requesting an extensible link.
 */
public class ExtensibilityContextEntry {
    private final String type;
    private final String name;
    private final String value;

    public ExtensibilityContextEntry(String type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return false;
    }
}
