package epic.mychart.android.library.customobjects;

/**
 * A file the app stored that is to be deleted once no longer needed.
 */
public class StoredFile {
}
