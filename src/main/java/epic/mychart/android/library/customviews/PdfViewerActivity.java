/*
 * Writes the PDF bytes to a cache file named after the document ID and puts that file's Uri and
 * the title into the intent. When the activity sets up its content, it hands the Uri to a
 * PdfViewerFragment placed in the general fragment container. createIntent must run before the
 * activity starts, because the fragment reads the file it wrote.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a PDF document; the document is kept in a cache file while it is viewed.
 */
public class PdfViewerActivity extends TitledMyChartActivity {
    private static final String EXTRA_FILE = "epic.mychart.android.library.customviews.PdfViewerActivity#file";
    private static final String EXTRA_TITLE = "epic.mychart.android.library.customviews.PdfViewerActivity#title";

    public static Intent createIntent(Context context, byte[] data, String fileName, boolean canSave, boolean canPrint, String documentId) {
        // A given documentId always maps to the same cache file, so opening that document again
        // overwrites the earlier copy; ID "42" gives "document_42.pdf".
        File file = new File(context.getCacheDir(), "document_" + documentId + ".pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Null data writes an empty file, so the intent still points at a file that exists.
            out.write(data == null ? new byte[0] : data);
        } catch (IOException e) {
            // A failed write is only logged; the intent is still returned with the file's Uri.
            Log.e("PdfViewerActivity", "Could not keep the document", e);
        }
        return new Intent(context, PdfViewerActivity.class).putExtra(EXTRA_FILE, Uri.fromFile(file)).putExtra(EXTRA_TITLE, fileName);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void setUpContent() {
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // After recreation, such as on rotation, the fragment manager restores the existing
        // fragment, so a new one is added only when the container is empty; otherwise two viewers
        // would stack.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) == null) {
            Uri file = getIntent().getParcelableExtra(EXTRA_FILE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_general_fragment_container, PdfViewerFragment.newInstance(file)).commit();
        }
    }
}
