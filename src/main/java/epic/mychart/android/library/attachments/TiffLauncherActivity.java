package epic.mychart.android.library.attachments;

/**
 * Opens a TIFF document given by the intent's data, as {@link DocumentLauncherActivity} does.
 */
public class TiffLauncherActivity extends DocumentLauncherActivity {
}
