/*
 * Reads an image file from a path passed as an intent extra and shows it scaled to fit in a plain
 * ImageView, titled with the file name.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Shows an image file full screen.
 */
public class PhotoViewerActivity extends TitledMyChartActivity {
    private static final String EXTRA_PATH = "epic.mychart.android.library.customviews.PhotoViewerActivity#path";
    private static final String EXTRA_TITLE = "epic.mychart.android.library.customviews.PhotoViewerActivity#title";

    public static Intent createIntent(Context context, String path, boolean canSave, boolean canShare, String documentId, String fileName) {
        // Only the path and the file name go into the intent.
        return new Intent(context, PhotoViewerActivity.class).putExtra(EXTRA_PATH, path).putExtra(EXTRA_TITLE, fileName);
    }

    @Override
    protected void setUpContent() {
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded,
        // which leaves the view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH)));
        // The image view becomes the whole content view; no layout resource is used.
        setContentView(image);
    }
}
