package epic.mychart.android.library.attachments;

/**
 * Opens a scanned document (blob) given by the intent's data, as {@link DocumentLauncherActivity} does.
 */
public class BlobScanLauncherActivity extends DocumentLauncherActivity {
}
