package epic.mychart.android.library.attachments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the document given by the intent's data in an app that can view it, then closes.
 * With "DocumentLauncherActivity.SKIP_PREVIEW" the chooser is skipped.
 */
public class DocumentLauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent view = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            boolean skipPreview = getIntent().getBooleanExtra("DocumentLauncherActivity.SKIP_PREVIEW", false);
            try {
                startActivity(skipPreview ? view : Intent.createChooser(view, null));
            } catch (android.content.ActivityNotFoundException ignored) {
                // No app can show the document.
            }
        }
        finish();
    }
}
