/*
 * Shows a check-in barcode bitmap with its key text beneath it, filled from a BarcodeViewModel;
 * any other or null section view model hides the whole view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import epic.mychart.android.library.appointments.ViewModels.BarcodeViewModel;
import epic.mychart.android.library.appointments.ViewModels.BaseSectionViewModel;

/**
 * The check-in barcode: its image and key.
 */
public class BarcodeView extends LinearLayout implements WhileYouWaitSectionBindable {
    private final TextView keyLabel;
    private final ImageView barcodeImage;

    public BarcodeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 16 dp to pixels, e.g. density 2.0 gives 32 px at the sides and 16 px at the top
        // and bottom.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        keyLabel = new TextView(context);
        addView(keyLabel);
        barcodeImage = new ImageView(context);
        // Index 0 puts the image before the key label that was added earlier, so the barcode sits
        // above its key.
        addView(barcodeImage, 0);
    }

    @Override
    public void setViewModel(@Nullable BaseSectionViewModel vm) {
        if (!(vm instanceof BarcodeViewModel)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        BarcodeViewModel viewModel = (BarcodeViewModel) vm;
        barcodeImage.setImageBitmap(viewModel.getBarcodeBitmap());
        show(keyLabel, viewModel.getBarcodeKey());
    }

    /**
     * Sets the text and hides the label when the text is null or empty, so a missing key takes no
     * space.
     */
    private static void show(TextView label, String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
